package br.com.torlavex.measure;

/*
 * This simple class represents the data for a point
 */

class PointData {
	
	// The X and Y coordinates of the point
    float x;              
    float y; 
    // The radius of the point
    float radius;
    // The sequence of the point among the other points
    int sequence;
    // A label for the point
    String label;
    // The index of this point within the list of points
    int index;
    // The kind of this point
    int kind;

    /**
     * Shows only the coordinates. Radius, sequence, label, index and kind are left out.
     */
    @Override
    public String toString() {
        return x + ", " + y;
    }

}

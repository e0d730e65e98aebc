package br.com.torlavex.measure;

/*
 * This simple class represents the data for a point
 */

class PointData {
	
	// The X and Y coordinates of the point
    float x;              
    float y; 
    // The size stored with the point's stroke
    float size;
    // The colour code of the point's stroke
    int color;
    // The text drawn by a text stroke
    String text;
    // The tool or shape code of the point's stroke
    int tool;
    // The number of the stroke the point belongs to; 0 once undone
    int stroke;

    /**
     * Shows only the coordinates. Size, colour, text, tool and stroke are left out.
     */
    @Override
    public String toString() {
        return x + ", " + y;
    }

}

/*
 * Turns a list of ToolItem entries into rows inflated from list_item_title_navigation, one layout
 * for both the collapsed view and the drop-down list. getView shows only each item's icon, while
 * getDropDownView shows the icon and the title. Positions double as ids. The icon and title fields
 * are overwritten on every call, so they point at whichever row was bound last.
 */
package br.com.torlavex.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
	 
    private Context context;
    private ArrayList<ToolItem> items;
 
    private ImageView icon;
    private TextView title;
    
    /**
     * The list is kept by reference, so the caller's later changes show through getCount and
     * getItem.
     */
    public NavigationAdapter(Context context, ArrayList<ToolItem> items){
        this.items = items;
        this.context = context;
	}
  
 	@Override
    public int getCount() {
        return this.items.size();
    }
 
    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }
 
    @Override
    public long getItemId(int pos) {
        return pos;
    }
 
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
 
        // A recycled convertView already holds the layout, so inflation happens only when none is
        // passed in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_title_navigation, null);
        }
        
        icon = (ImageView) convertView.findViewById(R.id.imgIcon);
        title = (TextView) convertView.findViewById(R.id.txtTitle);

        // The title view is looked up but its text is never set here, so the collapsed view shows
        // the icon alone.
        icon.setImageResource(items.get(pos).getIcon());

 
        return convertView;
    }
    
    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
 
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_title_navigation, null);
        }
	 
        icon = (ImageView) convertView.findViewById(R.id.imgIcon);
        title = (TextView) convertView.findViewById(R.id.txtTitle);

        icon.setImageResource(items.get(pos).getIcon());
	        
        title.setText(items.get(pos).getTitle());
	 
        return convertView;
    }
    
   
   
	
}

/*
 * Adapts a list of row maps to grid cells built from the list_item layout. Each cell keeps an
 * ItemViewHolder in its view tag, and getView fills the holder's four views from the map keys
 * "lock", "t", "u" and "d", then sets the row height from the grid's current height.
 */
package com.alvobex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;
import java.util.Map;

public class BrastGridAdapter extends ArrayAdapter
{
	private GridView gridView;
    private int headerHeight;
    
    public BrastGridAdapter(Activity activity,List objects, GridView gv, int uh)
    {
        super(activity,0,objects);
        gridView = gv;
        headerHeight = uh;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
    	ItemViewHolder holder;
        Activity activity = (Activity)getContext();
        
        // The grid hands back recycled views, and a non-null convertView already carries the
        // holder set in its tag here, so no lookups are repeated.
        if(convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item,null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);   
        }
        else
        {
        	holder = (ItemViewHolder)convertView.getTag();
        }

        Map curLine = (Map)getItem(position);
        
        holder.getImageLockView().setImageBitmap((Bitmap)curLine.get("lock"));
        holder.getItemTitle().setText((String)curLine.get("t"));
        holder.getClickSumValue().setText((String)curLine.get("u"));
        holder.getItemDesc().setText((String)curLine.get("d"));
        
        // Each row takes a sixth of the grid height left after the header; for example a 1300 px
        // grid with a 100 px header gives rows of 200 px.
        holder.getTableLayout().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (gridView.getHeight()-headerHeight)/6));
        
        return convertView;
    }
}

/*
 * Builds the long-press menu for one room in the grid, with the room's "t" value as its title.
 * Item id 0 toggles the bookmark: it removes the bookmark when the room id is already bookmarked,
 * and otherwise adds one, greyed out when the room's signed field is 1. Ids 1 and 2 are added
 * after it on every path.
 */
package com.alvobex;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class BrastContextMenuListener implements View.OnCreateContextMenuListener
{
    final BrastActivity activity;
    
    BrastContextMenuListener(BrastActivity act)
    {
        activity = act;
    }
    
    public void onCreateContextMenu (ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        // The cast holds only for menus registered on an AdapterView, and position indexes
        // activity.rooms directly, so the list and the grid must stay in the same order.
        AdapterView.AdapterContextMenuInfo inf = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        HashMap<String, Object> rmap = activity.rooms.get(inf.position);
        if(activity.bookmarkDb.isBookmarked((String)rmap.get("roomid")) == true)
        {
        	menu.setHeaderTitle((String)rmap.get("t"));
        	menu.add(0,0,0,activity.getResources().getString(R.string.del_book_mark));
        }
        else
        {
        	menu.setHeaderTitle((String)rmap.get("t"));
            // signed is stored as a string, so a missing or non-numeric value makes parseInt throw
            // before the menu is finished.
            if(Integer.parseInt((String)rmap.get("signed")) == 1) {
                MenuItem bookmark = menu.add(0,0,0,activity.getResources().getString(R.string.add_book_mark));
                bookmark.setEnabled(false);
        	} else {
                menu.add(0,0,0,activity.getResources().getString(R.string.add_book_mark));
        	}
        }
    
        menu.add(0,1,0,activity.getResources().getString(R.string.menu_bookmark));
        menu.add(0,2,0,activity.getResources().getString(R.string.menu_see_vedio));
    }
}

/*
 * On a tap, copies the chosen room's fields from its map in activity.rooms into the activity's
 * fields, then calls openRoom once every field is set.
 */
package com.alvobex;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class BrastItemClickListener implements AdapterView.OnItemClickListener
{
    final BrastActivity activity;
    
    BrastItemClickListener(BrastActivity act)
    {
        activity = act;
    }
    
    public void onItemClick(AdapterView parent,View v,int position,long id)
    {
        HashMap<String, Object> rmap = activity.rooms.get(position);
        activity.roomId = (String)rmap.get("roomid");
        activity.password = (String)rmap.get("p");
        activity.roomTitle = (String)rmap.get("t");
        activity.roomDesc = (String)rmap.get("d");
        activity.timestamp = (String)rmap.get("ts");
        activity.roomKey = (String)rmap.get("k");
        activity.roomIp = (String)rmap.get("ip");
        // signed is kept as a string in the map; parseInt throws if it is missing or not a number,
        // and openRoom is then never reached.
        activity.signedFlag = Integer.parseInt((String)rmap.get("signed"));
        activity.openRoom();
    }
}

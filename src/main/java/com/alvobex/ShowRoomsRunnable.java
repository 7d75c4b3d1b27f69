package com.alvobex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Refills the grid's rooms on the UI thread with a page that a fetch read off it.
 */
class ShowRoomsRunnable implements Runnable
{

	@Override
	public void run()
	{
		activity.rooms.clear();
		for (HashMap<String, Object> hashMap : newRooms) {
			activity.rooms.add(hashMap);
		}
	}

	ShowRoomsRunnable(BrastActivity brastActivity, ArrayList<HashMap<String, Object>> tRooms)
	{
		this.activity = brastActivity;
		this.newRooms = tRooms;
	}

	final BrastActivity activity;
	final ArrayList<HashMap<String, Object>> newRooms;

}

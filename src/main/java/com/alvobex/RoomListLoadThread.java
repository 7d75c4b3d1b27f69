/*
 * Runs BrastActivity.fetchRoomList off the UI thread, then posts message 1 to its handler, as
 * BookmarkListThread does.
 */
package com.alvobex;

import android.os.Message;

class RoomListLoadThread extends Thread {
	
	@Override  
	public void run() { 
		this.activity.fetchRoomList();
		Message msg = new Message();
		msg.what = 1;
		this.activity.handler.sendMessage(msg);
	}
	
	RoomListLoadThread(BrastActivity brastActivity)
    {
        this.activity = brastActivity;
    }
	
	final BrastActivity activity;

}

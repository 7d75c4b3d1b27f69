/*
 * Fetches the room list off the UI thread, then sends message code 1 to the activity's handler so
 * the results are bound on the handler's thread.
 */
package com.alvobex;

import android.os.Message;

class BrastConnectThread extends Thread {
	
	@Override  
	public void run() { 
		owner.activity.fetchRoomList();
		Message msg = new Message();
		msg.what = 1;
		this.owner.activity.handler.sendMessage(msg);
	}
	
	BrastConnectThread(SearchClickListener searchClickListener)
    {
        this.owner = searchClickListener;
    }
	
	final SearchClickListener owner;

}

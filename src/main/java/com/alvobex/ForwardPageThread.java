/*
 * Does the same work as BackwardPageThread: fetches the room list off the UI thread, then sends a
 * what 1 message to the activity's handler.
 */
package com.alvobex;

import android.os.Message;

class ForwardPageThread extends Thread
{
	final BrastScrollListener owner;
	
	ForwardPageThread(BrastScrollListener obj)
	{
		owner = obj;
	}
	
    public void run()
    {
    	owner.activity.fetchRoomList();
    	Message msg = new Message();
    	msg.what = 1;
        owner.activity.handler.sendMessage(msg);
    }
}

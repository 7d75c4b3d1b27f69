/*
 * Runs BrastActivity.syncBookmarks off the UI thread, then posts message 1 to its handler so the
 * grid updates there.
 */
package com.alvobex;

import android.os.Message;

class BookmarkListThread extends Thread {
	
	@Override  
	public void run() { 
		this.activity.syncBookmarks();
		Message msg = new Message();
		msg.what = 1;
		this.activity.handler.sendMessage(msg);
	}
	
	BookmarkListThread(BrastActivity brastActivity)
    {
		
        this.activity = brastActivity;
    }
	
	final BrastActivity activity;

}

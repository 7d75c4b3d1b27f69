/*
 * Runs the activity's connectAndReceive on its own thread, keeping that work off the UI thread.
 */
package com.alvobex;

class WatcherInitThread extends Thread {
	
	@Override  
	public void run()
	{ 
		this.activity.connectAndReceive();
	}
	
	WatcherInitThread(WatcherActive watcherActive)
    {
        this.activity = watcherActive;
    }
	
	final WatcherActive activity;

}

package com.alvobex;

import android.os.Message;

class BrastStartThread2 extends Thread {
	
	@Override  
	public void run() { 
		this.activity.fetchRoomList();
		Message msg = new Message();
		msg.what = 1;
		this.activity.handler.sendMessage(msg);
	}
	
	BrastStartThread2(BrastActivity brastActivity)
    {
        this.activity = brastActivity;
    }
	
	final BrastActivity activity;

}

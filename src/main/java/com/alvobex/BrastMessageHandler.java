/*
 * Handles messages on the room-list activity's handler. Code 1, sent once the list has been
 * fetched, binds the grid and closes the progress dialog; other codes go only to the base class.
 */
package com.alvobex;

import android.os.Handler;
import android.os.Message;

class BrastMessageHandler extends Handler
{

	@Override
	  public void handleMessage(Message msg) 
	  {
		  switch(msg.what)
		  {
		  	case 1:
		  		this.activity.bindGrid(this.activity.gridView);
		  		this.activity.progressDialog.cancel();
				break;
		  }
		  super.handleMessage(msg);
	   }  
	
	BrastMessageHandler(BrastActivity brastActivity)
    {
        this.activity = brastActivity;
    }
	
	final BrastActivity activity;

}

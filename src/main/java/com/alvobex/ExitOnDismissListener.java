/*
 * When its dialog is dismissed, kills the app's own process through the platform process call,
 * which ends the app instead of returning to it.
 */
package com.alvobex;

import android.content.DialogInterface;

class ExitOnDismissListener implements DialogInterface.OnDismissListener
{
	
	@Override
	public void onDismiss(DialogInterface arg0) 
	{
		android.os.Process.killProcess(android.os.Process.myPid());
		this.owner.activity.finish();
	}
	
	ExitOnDismissListener(MainMessageHandler mainMessageHandler)
    {
		this.owner = mainMessageHandler;
    }
	
	final MainMessageHandler owner;

}

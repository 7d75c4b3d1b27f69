/*
 * Reacts to messages for the start activity by code. Code 1 offers an update: OK starts the
 * download and Cancel goes on to BrastActivity. Code 2 goes straight to BrastActivity, code 3
 * shows a network failure dialog whose dismissal ends the process, and code 4 shows msg.obj as a
 * long toast. Any other code is ignored.
 */
package com.alvobex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class MainMessageHandler extends Handler
{

	@Override
	  public void handleMessage(Message msg) 
	  {
		  if(msg.what==1)
		  {
			 Dialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.update)).setMessage(activity.getResources().getString(R.string.new_version_alter))
					.setPositiveButton(activity.getResources().getString(R.string.button_ok), new UpdateDownloadListener(this))
					.setNegativeButton(activity.getResources().getString(R.string.button_cancel), new LaunchBrastListener(this))
					.create();
			 dialog.show();
		  }
		  else if(msg.what==2)
		  {
				// These are the same extras LaunchBrastListener sends, so BrastActivity gets
				// identical data on both paths.
				Intent intent = new Intent(activity, BrastActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("key_ip", FlashData.longToIP(activity.serverIp));
				bundle.putInt("user_type", activity.userType);
				bundle.putInt("ad_flag", activity.adFlag);
				bundle.putString("m_imei", activity.imei);
				bundle.putString("m_tel", activity.imei);
				bundle.putByte("version", activity.appVersionCode);
		        intent.putExtras(bundle);
		        activity.startActivity(intent);
		        activity.finish();
		  }
		  else if(msg.what==3)
		  		{
		  				// This dialog has no buttons, and closing it in any way triggers
		  				// ExitOnDismissListener.
		  				Dialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.network_failure)).setMessage(activity.getResources().getString(R.string.checked_network))
		  				.create();
		  				dialog.setOnDismissListener(new ExitOnDismissListener(this));
		  				dialog.show();
		  		}
		  	else if (msg.what == 4)
		  	{
		  		// msg.obj must be a String here, or the cast fails.
		  		Toast.makeText(activity.getApplicationContext(),(String) msg.obj, Toast.LENGTH_LONG).show();
		  	}
	   }  
	
	MainMessageHandler(WatcherActive watcherActive)
    {
		
		this.activity = watcherActive;
    }
	
	final WatcherActive activity;
}

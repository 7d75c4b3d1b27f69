/*
 * Cancel-button action for the update prompt. It removes the old downloaded package, starts
 * BrastActivity with the server address and user details, and finishes the current activity.
 */
package com.alvobex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class LaunchBrastListener implements DialogInterface.OnClickListener
{

	LaunchBrastListener(MainMessageHandler mainMessageHandler)
	{
		this.owner = mainMessageHandler;
	}
	
	final MainMessageHandler owner;
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		owner.activity.deleteOldApk();
		Intent intent = new Intent(owner.activity, BrastActivity.class);
		Bundle bundle=new Bundle();
		// The server address is held as a long and converted with FlashData.longToIP. The keys
		// match those in MainMessageHandler code 2, and m_tel also carries the imei value.
		bundle.putString("key_ip", FlashData.longToIP(owner.activity.serverIp));
		bundle.putInt("user_type", owner.activity.userType);
		bundle.putInt("ad_flag", owner.activity.adFlag);
		bundle.putString("m_imei", owner.activity.imei);
		bundle.putString("m_tel", owner.activity.imei);
		bundle.putByte("version", owner.activity.appVersionCode);
        intent.putExtras(bundle);
        owner.activity.startActivity(intent);
        owner.activity.finish();
	}
}

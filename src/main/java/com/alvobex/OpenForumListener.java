/*
 * When its dialog button is clicked, opens a fixed forum thread address with an ACTION_VIEW intent
 * in whatever app handles it.
 */
package com.alvobex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenForumListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Uri uri = Uri.parse("http://bbs.vendor.example/forum.php?mod=viewthread&tid=326&extra=page%3D1");
		Intent intent = new   Intent(Intent.ACTION_VIEW,uri);
		    this.activity.startActivity(intent);
	}
	
	OpenForumListener(CameraViewActivity cameraViewActivity)
	{
		activity=cameraViewActivity;
	}
	
	
	final CameraViewActivity activity;

}

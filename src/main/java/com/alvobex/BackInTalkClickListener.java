package com.alvobex;

import android.view.View;

/**
 * The talk view's back button: closes the popup, then leaves the room as the room's back button
 * does.
 */
class BackInTalkClickListener implements View.OnClickListener
{

	public void onClick(View v)
	{
		if (activity.talkPopup.isShowing())
			activity.talkPopup.dismiss();
		new BackClickListener(activity).onClick(v);
	}

	BackInTalkClickListener(CameraViewActivity cameraViewActivity)
	{
		activity = cameraViewActivity;
	}

	final CameraViewActivity activity;

}

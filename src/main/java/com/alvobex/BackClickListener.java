package com.alvobex;

import android.view.View;

/**
 * The room's back button: leaves the room as the Back key does.
 */
class BackClickListener implements View.OnClickListener
{

	public void onClick(View v)
	{
		new UserExitThread(activity, null).start();
		activity.finish();
	}

	BackClickListener(CameraViewActivity cameraViewActivity)
	{
		activity = cameraViewActivity;
	}

	final CameraViewActivity activity;

}

/*
 * Opens the talk popup over the whole window and hides the views that CloseTalkClickListener shows
 * again.
 */
package com.alvobex;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class OpenTalkClickListener implements View.OnClickListener
{

	public void onClick(View v)
	{
		// MATCH_PARENT for both width and height makes the popup fill the window; it is placed at
		// the bottom of the root of the clicked view.
		activity.talkPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		activity.talkPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		activity.talkPopup.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
		this.activity.openTalkButton.setVisibility(View.GONE);
		this.textView.setVisibility(View.GONE);
		this.button.setVisibility(View.GONE);
	}

	OpenTalkClickListener(CameraViewActivity cameraViewActivity, TextView v, LinearLayout linearLayout, Button b)
	{
		this.activity = cameraViewActivity;
		this.textView = v;
		this.button = b;
	}


	final CameraViewActivity activity;
	final TextView textView;
	final Button button;

}

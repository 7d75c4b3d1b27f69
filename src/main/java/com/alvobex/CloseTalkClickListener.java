/*
 * Closes the talk popup and brings back the three views OpenTalkClickListener hid: the activity's
 * openTalkButton and the given text view and button.
 */
package com.alvobex;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class CloseTalkClickListener implements View.OnClickListener
{
	
	public void onClick(View v) 
	{
		// A click while the popup is already closed changes nothing.
		if (activity.talkPopup.isShowing()) 
		{
			// emptyView may be null; it is taken out of the given layout only when set.
			if(activity.emptyView!=null)
			{
				layout.removeView(activity.emptyView);
			}
			activity.talkPopup.dismiss();
			this.activity.openTalkButton.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.VISIBLE);
			this.button.setVisibility(View.VISIBLE);
		}
	}
	
	CloseTalkClickListener(CameraViewActivity cameraViewActivity, LinearLayout linearLayout, TextView v, Button b)
    {
        this.activity = cameraViewActivity;
        this.layout = linearLayout;
        this.textView = v;
        this.button = b;
    }
	
	
	final CameraViewActivity activity;
	final LinearLayout layout;
	final TextView textView;
	final Button button;

}

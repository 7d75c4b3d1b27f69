/*
 * The scanner's stop button: finishes ScandCodeViewActivity, which also ends AutoFocusThread's
 * loop through isFinishing.
 */
package com.alvobex;

import android.view.View;

class ScanStopClickListener implements View.OnClickListener
{
	final ScandCodeViewActivity activity;

	ScanStopClickListener(ScandCodeViewActivity act)
	{
		activity = act;
	}

	public void onClick(View v)
	{
		activity.finish();
	}
}

/*
 * Runs on the looper of the thread that creates it and turns FlashData's message codes into room
 * view changes: hiding the progress bar, appending a timestamped talk row, or showing a dialog
 * whose OK button goes through FinishOnClickListener.
 */
package com.alvobex;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Takes FlashData's messages: 5 the first decoded frame, 4 a talk line, 3 and 2 the server
 * refusing or closing the room, which ends the stream.
 */
class CameraViewHandler extends Handler
{
	final CameraViewActivity owner;

	CameraViewHandler(CameraViewActivity activity)
	{
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 5:
			owner.progressBar.setVisibility(View.GONE);
			break;
		case 4:
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Stamps the row with the phone's local time when the message arrives, such as
			// 14:05:09; the talk test checks this HH:mm:ss shape.
			map.put("time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
			map.put("desc", msg.obj);
			owner.talkMessages.add(map);
			owner.messageAdapter.notifyDataSetChanged();
			break;
		case 3:
		case 2:
			new AlertDialog.Builder(owner)
					.setMessage(owner.getResources().getString(msg.what == 3 ? R.string.room_refused : R.string.room_closed))
					.setPositiveButton(owner.getResources().getString(R.string.button_ok), new FinishOnClickListener(this))
					.show();
			break;
		}
		super.handleMessage(msg);
	}
}

package com.alvobex;

import android.os.Message;

import org.json.JSONTokener;

/**
 * Fetches url off the main thread and posts the reply to the scanner's handler: requestType 1 as
 * message 1 with a JSONTokener over it, requestType 2 as message 4 with its text. A failed
 * request posts message 4 with an error text.
 */
class RequestDataThread extends Thread
{
	final ScandCodeViewActivity activity;
	String url;
	int requestType;

	RequestDataThread(ScandCodeViewActivity act, ScanResultHandler scanResultHandler)
	{
		activity = act;
	}

	public void run()
	{
		String ret = FlashData.RequestData(url);
		Message msg = new Message();
		if (ret == null) {
			msg.what = 4;
			msg.obj = activity.getResources().getString(R.string.request_failed);
		} else if (requestType == 1) {
			msg.what = 1;
			msg.obj = new JSONTokener(ret);
		} else {
			msg.what = 4;
			msg.obj = ret;
		}
		activity.handler.sendMessage(msg);
	}
}

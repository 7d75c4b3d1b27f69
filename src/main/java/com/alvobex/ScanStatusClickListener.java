package com.alvobex;

import android.content.DialogInterface;

/**
 * Sends the user's answer to a web login back to the scan server: type 1 OK, 2 cancel.
 */
class ScanStatusClickListener implements DialogInterface.OnClickListener
{
	final ScandCodeViewActivity activity;
	String cid, code;
	int type;

	ScanStatusClickListener(ScandCodeViewActivity act, ScanResultHandler scanResultHandler)
	{
		activity = act;
	}

	void setRequestParams(String status, String cid, String code, int type)
	{
		this.cid = cid;
		this.code = code;
		this.type = type;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		RequestDataThread rdt = new RequestDataThread(activity, null);
		rdt.url = "https://web.scan.example:8443/ljt/set_status.jsp?c=" + cid + "&code=" + code + "&s=" + type;
		rdt.requestType = 2;
		rdt.start();
	}
}

/*
 * OK-button action for the update prompt. It shows a spinner and starts ApkDownloadThread with the
 * activity's apkUrl.
 */
package com.alvobex;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class UpdateDownloadListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The dialog is stored in the activity's field, so code that runs after the download can
		// cancel it.
		this.owner.activity.progressDialog = new ProgressDialog(this.owner.activity);
		this.owner.activity.progressDialog.setTitle(this.owner.activity.getResources().getString(R.string.downloading));
		this.owner.activity.progressDialog.setMessage(this.owner.activity.getResources().getString(R.string.wait));
		this.owner.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		WatcherActive activity=this.owner.activity;
		String url=activity.apkUrl;
		
		// The dialog is shown before the thread starts, so it is already up when any result
		// arrives.
		this.owner.activity.progressDialog.show();
		ApkDownloadThread downloadThread=new ApkDownloadThread(activity,url);
		downloadThread.start();
	}
	
	UpdateDownloadListener(MainMessageHandler mainMessageHandler)
    {
        this.owner = mainMessageHandler;
    }
	
	final MainMessageHandler owner;

}

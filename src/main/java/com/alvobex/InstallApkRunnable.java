package com.alvobex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

class InstallApkRunnable implements Runnable
{

	@Override
	public void run() 
	{
		this.activity.progressDialog.cancel();
		activity.startActivityForResult(installerIntent(activity, new File(activity.getFilesDir(), "netcamera.apk")), 0);
	}

	/**
	 * The installer's intent for an apk in the app's files folder: a FileProvider uri from
	 * Android 7 on, before that the file itself, made readable (not writable) for the installer.
	 */
	static Intent installerIntent(Context context, File apk)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW); 
	   	Uri uri = null;
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	   		uri = FileProvider.getUriForFile(context, "com.alvobex.fileProvider", apk);
	   		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	     } else {
	     apk.setReadable(true, false);
	     uri = Uri.fromFile(apk); 
	     }
		   intent.setDataAndType(uri,"application/vnd.android.package-archive");
		   return intent;
	}
	
	InstallApkRunnable(WatcherActive watcherActive)
    {
        this.activity = watcherActive;
    }
	
	final WatcherActive activity;

}

package com.alvobex;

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
		Intent intent = new Intent(Intent.ACTION_VIEW); 
	   	Uri uri = null;
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	   		System.out.println("hhhhhhhhh:external_storage_root");
	   		uri = FileProvider.getUriForFile(activity, "com.alvobex.fileProvider", new File(activity.getFilesDir(), "netcamera.apk"));
	   		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	     } else {
	     new File(activity.getFilesDir(), "netcamera.apk").setReadable(true, false);
	     uri = Uri.fromFile(new File(activity.getFilesDir(), "netcamera.apk")); 
	     }
		   intent.setDataAndType(uri,"application/vnd.android.package-archive");
		   activity.startActivityForResult(intent, 0);
	}
	
	InstallApkRunnable(WatcherActive watcherActive)
    {
        this.activity = watcherActive;
    }
	
	final WatcherActive activity;

}

package com.alvobex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Opens the installer of eyes_online.apk once EyesDownloadThread has it down, as
 * InstallApkRunnable does for netcamera.apk.
 */
class EyesDownloadDoneRunnable implements Runnable
{

	@Override
	public void run()
	{
		File file = new File(owner.activity.getFilesDir(), "eyes_online.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(owner.activity, "com.alvobex.fileProvider", file);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			file.setReadable(true, false);
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		owner.activity.startActivity(intent);
	}

	EyesDownloadDoneRunnable(EyesDownloadThread eyesDownloadThread)
	{
		this.owner = eyesDownloadThread;
	}

	final EyesDownloadThread owner;

}

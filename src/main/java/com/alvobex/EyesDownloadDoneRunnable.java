package com.alvobex;

import java.io.File;

/**
 * Opens the installer of eyes_online.apk once EyesDownloadThread has it down, with the same
 * installer intent as netcamera.apk.
 */
class EyesDownloadDoneRunnable implements Runnable
{

	@Override
	public void run()
	{
		File file = new File(owner.activity.getFilesDir(), "eyes_online.apk");
		owner.activity.startActivity(InstallApkRunnable.installerIntent(owner.activity, file));
	}

	EyesDownloadDoneRunnable(EyesDownloadThread eyesDownloadThread)
	{
		this.owner = eyesDownloadThread;
	}

	final EyesDownloadThread owner;

}

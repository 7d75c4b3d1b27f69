package com.alvobex;

import android.hardware.Camera;

/**
 * While the scanner is open and nothing is decoded, asks the camera to focus every 2 s, once
 * surfaceCreated has opened it.
 */
class AutoFocusThread extends Thread
{
	final ScandCodeViewActivity activity;

	AutoFocusThread(ScandCodeViewActivity act)
	{
		activity = act;
	}

	public void run()
	{
		while (!activity.isFinishing() && !activity.decoded) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (activity) {
				Camera camera = activity.camera;
				if (camera != null)
					camera.autoFocus(null);
			}
		}
	}
}

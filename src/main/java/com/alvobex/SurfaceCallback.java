/*
 * Surface lifecycle callbacks that all do nothing; both constructor arguments are ignored, so
 * registering it has no effect on drawing.
 */
package com.alvobex;

import android.view.SurfaceHolder;

class SurfaceCallback implements android.view.SurfaceHolder.Callback
{
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
	}
	
	public void surfaceCreated(SurfaceHolder holder) {}
	
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	SurfaceCallback(CameraViewActivity cameraViewActivity,CameraViewHandler monitorCameraHandler)
    {
    }

}

/*
 * Leaves the room off the UI thread: flashData.UserExit, then m_bRunning and enabled cleared;
 * tests wait on m_bRunning going false.
 */
package com.alvobex;

class UserExitThread extends Thread 
{
	
	@Override  
	  public void run() 
	  { 
		  this.activity.flashData.UserExit();
		  this.activity.flashData.m_bRunning = false;
		  this.activity.enabled=false;
	  }
	
	UserExitThread(CameraViewActivity cameraViewActivity, CameraViewHandler monitorCameraViewHandler)
	{
        this.activity = cameraViewActivity;
    }
	
	final CameraViewActivity activity;

}

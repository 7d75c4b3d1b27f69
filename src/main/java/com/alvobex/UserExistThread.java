package com.alvobex;

class UserExistThread extends Thread 
{
	
	@Override  
	  public void run() 
	  { 
		  this.activity.flashData.UserExist();
		  this.activity.flashData.m_bRunning = false;
		  this.activity.enabled=false;
	  }
	
	UserExistThread(CameraViewActivity cameraViewActivity, CameraViewHandler monitorCameraViewHandler)
	{
        this.activity = cameraViewActivity;
    }
	
	final CameraViewActivity activity;

}

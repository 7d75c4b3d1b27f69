/*
 * Downloads a package from a fixed server address into the app's files folder as eyes_online.apk,
 * then posts EyesDownloadDoneRunnable to the activity's handler so completion runs on that
 * handler's thread. It uses a plain DefaultHttpClient instead of HttpClientFactory. Failures are
 * only printed, so nothing is posted and the UI gets no signal.
 */
package com.alvobex;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class EyesDownloadThread extends Thread
{
	
	@Override
	public void run() 
	{
		HttpClient httpClient = new DefaultHttpClient();

		String url =  "http://camera.vendor.example:8080/apps/eyes_online.apk";
		HttpGet httpGet = new HttpGet(url);
		
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 is turned into an IOException and handled by the catch
			// below.
			if (httpResponse.getStatusLine().getStatusCode() != 200)
				throw new IOException(httpResponse.getStatusLine().toString());
			HttpEntity entity = httpResponse.getEntity();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) { 
			File file = new File(activity.getFilesDir(), "eyes_online.apk"); 
			fileOutputStream = new FileOutputStream(file); 
			byte[] buf = new byte[1024]; 
			int ch = -1; 
			// read returns -1 at end of stream, and each pass writes only the ch bytes just read.
			while ((ch = is.read(buf)) != -1) {
			fileOutputStream.write(buf, 0, ch); 
									}
								}
			fileOutputStream.flush();
			if (fileOutputStream != null) { 
			fileOutputStream.close(); 
			} 
			Log.v("TEST", "finish downFile");
			this.activity.handler.post(new EyesDownloadDoneRunnable(this));
					} catch (ClientProtocolException e) { 
					e.printStackTrace();
					} catch (IOException e) {
					e.printStackTrace(); 
					} 
		
	}
	
	EyesDownloadThread(BrastActivity brastActivity)
    {
        this.activity = brastActivity;
    }
	
	final BrastActivity activity;

}

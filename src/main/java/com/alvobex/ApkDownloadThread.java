/*
 * Downloads an update package over HTTP on a background thread and saves it in the app's private
 * files folder as netcamera.apk, then asks the activity to install it. The client comes from
 * HttpClientFactory, and the body is streamed to disk in 5 KB chunks. A protocol or I/O failure,
 * including a non-200 status, skips installation and sends handler message code 3.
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

class ApkDownloadThread extends Thread {

	@Override
	public void run() {
		HttpClient httpClient = (new HttpClientFactory()).createClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			// Only status 200 is accepted; for example, a 404 becomes an IOException and takes the
			// code 3 path below.
			if (httpResponse.getStatusLine().getStatusCode() != 200)
				throw new IOException(httpResponse.getStatusLine().toString());
			HttpEntity entity = httpResponse.getEntity();
			// The content length is -1 when the server does not send one; it is only logged and
			// never limits the copy.
			long len = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				System.out.println("111111111111111111");
				File file = new File(activity.getFilesDir(), "netcamera.apk");
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[5 * 1024];
				int ch = -1;
				long count = 0;
				System.out.println("2222222222222222len:" + len);
				// read returns -1 at end of stream, and each pass writes only the ch bytes just
				// read; count is used only for the log line.
				while ((ch = is.read(buf, 0, buf.length)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
				}
				System.out.println("finsh 111111111111:" + count);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			Log.v("TEST", "finish downFile");
			// Installation starts only after the file has been flushed and closed.
			this.activity.postInstallApk();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(3);
		} catch (IOException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(3);
		}

	}

	ApkDownloadThread(WatcherActive watcherActive, String s) {
		activity = watcherActive;
		url = s;
	}

	final String url;
	final WatcherActive activity;

}

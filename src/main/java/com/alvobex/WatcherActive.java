package com.alvobex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The launcher. Asks the directory server for the room server's address, the user's type, the ad
 * flag and the newest version, then offers an update or opens the room list through handler.
 */
public class WatcherActive extends Activity {
	long serverIp;
	int userType;
	int adFlag;
	String imei;
	byte appVersionCode;
	String apkUrl;
	ProgressDialog progressDialog;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		try {
			// Narrowed to a byte as CameraViewActivity does.
			appVersionCode = (byte) getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		handler = new MainMessageHandler(this);
		new WatcherInitThread(this).start();
	}

	/**
	 * Reads exactly n bytes, or returns null on a short read.
	 */
	static byte[] readFully(InputStream ips, int n) throws java.io.IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int len = ips.read(b, got, n - got);
			if (len <= 0)
				return null;
			got += len;
		}
		return b;
	}

	/**
	 * The directory request, off the main thread. Request layout in 64 bytes: command 31 at 0, the
	 * version byte at 12, the device id from 13. Reply: room server address at 0, user type at 4,
	 * ad flag at 8, newest version code at 12, then a 4-byte length and the UTF-8 update url, then
	 * a 4-byte length and the UTF-8 notice. A non-empty notice posts 4; then a newer version posts
	 * 1 and any other 2. A failed connect or a short reply posts 3.
	 */
	void connectAndReceive() {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(getResources().getString(R.string.server_host), 9999), 20 * 1000);
			s.setSoTimeout(20 * 1000);
			InputStream ips = s.getInputStream();
			OutputStream ops = s.getOutputStream();
			byte[] sendData = new byte[64];
			System.arraycopy(FlashData.intToByte(31), 0, sendData, 0, 4);
			sendData[12] = appVersionCode;
			byte[] strImei = imei.getBytes();
			System.arraycopy(strImei, 0, sendData, 13, strImei.length);
			ops.write(sendData);
			ops.flush();

			byte[] head = readFully(ips, 20);
			byte[] url = head == null ? null : readFully(ips, FlashData.bytesToInt(head, 16));
			byte[] len = url == null ? null : readFully(ips, 4);
			byte[] notice = len == null ? null : readFully(ips, FlashData.bytesToInt(len, 0));
			s.close();
			if (notice == null) {
				handler.sendEmptyMessage(3);
				return;
			}
			serverIp = FlashData.bytesToInt(head, 0) & 0xFFFFFFFFL;
			userType = FlashData.bytesToInt(head, 4);
			adFlag = FlashData.bytesToInt(head, 8);
			apkUrl = new String(url, "UTF-8");
			if (notice.length > 0)
				handler.sendMessage(Message.obtain(handler, 4, new String(notice, "UTF-8")));
			handler.sendEmptyMessage(FlashData.bytesToInt(head, 12) > appVersionCode ? 1 : 2);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	void deleteOldApk() {
		new File(getFilesDir(), "netcamera.apk").delete();
	}

	void postInstallApk() {
		handler.post(new InstallApkRunnable(this));
	}
}

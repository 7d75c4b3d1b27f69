/*
 * Runs a native streaming routine on its own thread and gives it a Java side: a UDP receive loop
 * that rebuilds frames from fragments, a JPEG drawer for a SurfaceHolder, TCP and HTTP request
 * helpers, and big-endian int packing. run opens the datagram socket with a 10-second receive
 * timeout, raises the native run flag and then calls mainThread with the room, host, user name and
 * password. Announced frames are kept in pgkList and matched to fragments by timestamp. Status
 * changes, chat text and the first drawn frame reach the UI as Handler messages with what codes 3,
 * 2, 4 and 5, so myViewUpdateHandler, strHost and mSurfaceHolder must be set before the methods
 * that use them run.
 */
package com.alvobex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class FlashData extends Thread {

	@SuppressWarnings("unused")
	private native void setJNIRunStatus(boolean bVal);
	@SuppressWarnings("unused")
	private native void mainThread(int roomID, String host, String uname, String pwd);
	@SuppressWarnings("unused")
	private native void sendTalkMessage(String obj);
	
	/**
	 * Target surface for drawImage; it is locked and posted once per decoded bitmap.
	 */
	public SurfaceHolder mSurfaceHolder = null;
	/**
	 * Layout chosen in drawImage: 1 fits the width at a 4:3 height, 2 stretches to the whole
	 * screen, and any other value centres the bitmap at its own size.
	 */
	public int iStyle = 1;
	
	public int screenWidth;
	public int screenHeight;

	/**
	 * Frames announced by command 19, found again by timestamp when their command 7 fragments
	 * arrive; the concurrent queue lets other threads iterate it while the receive loop adds to
	 * it.
	 */
	ConcurrentLinkedQueue <FrameEntry> pgkList = new ConcurrentLinkedQueue <FrameEntry> ();

	LinkedList <byte[]>imageList = new LinkedList <byte[]> ();
	public String strImageListLock = new String();

	
	
	int m_iRoomId = 2;
	public String m_strUserName = "udpjava";
	public String m_strPassword = "123456";	
	public String strHost;
	public byte m_iVersion;
	/**
	 * Keeps the UdpData loop going; command 1 with status byte 1 or 2 clears it.
	 */
	boolean m_bRunning = false;

	
	/**
	 * Shared by UdpData for both sending and receiving; run creates it, and UdpData closes it once
	 * its loop ends.
	 */
	DatagramSocket m_ds;
	Handler myViewUpdateHandler;
	
	/**
	 * Posts an empty message whose what is type; the UI side reads its meaning from that code
	 * alone.
	 */
	public void handleMessage(int type) {
		Message msg = new Message();
		msg.what = type;
		myViewUpdateHandler.sendMessage(msg);
	}
	

	/**
	 * Packs big-endian, most significant byte first: 8 becomes {0, 0, 0, 8}, and 0x01020304
	 * becomes {1, 2, 3, 4}.
	 */
	public static byte[] intToByte(int res) {
		byte[] targets = new byte[4];
		targets[3] = (byte) (res & 0xff);
		targets[2] = (byte) ((res & 0xff00) >> 8);
		targets[1] = (byte) ((res & 0xff0000) >> 16);
		targets[0] = (byte) ((res & 0xff000000) >>> 24);
		return targets;
	}
	
	/**
	 * Inverse of intToByte; reads the four bytes from index to index + 3, so the array must hold
	 * at least index + 4 bytes.
	 */
	public static int bytesToInt(byte[] bb, int index) {
		return ((bb[index + 3] & 0xff) << 0) | ((bb[index + 2] & 0xff) << 8) | ((bb[index + 1] & 0xff) << 16) | ((bb[index + 0] & 0xff) << 24);
	}
	
    public static String longToIP(long ip){
        StringBuffer sb=new StringBuffer("");
        sb.append(String.valueOf((ip&0x000000FF)));
        sb.append(".");
        sb.append(String.valueOf((ip&0x0000FFFF)>>>8));
        sb.append(".");
        sb.append(String.valueOf((ip&0x00FFFFFF)>>>16));
        sb.append(".");
        sb.append(String.valueOf((ip&0xFFFFFFFFL)>>>24));
        return sb.toString();
    }
	
	/**
	 * Reads the platform-default bytes of str as GB2312, then maps each byte of that text's UTF-8
	 * encoding to one char through ISO-8859-1; null gives "", and a failure in the first step also
	 * gives "".
	 */
	public static String GBToUTF8(String str){ 
		String iso = "8859_1";
		String gb = "gb2312";
		String strGBK = "";
		if (str == null)
		{
			return "";
		}else{
			try {
				strGBK = new String(str.getBytes(), gb);
				strGBK = new String (strGBK.getBytes("utf-8"),iso);
				
			} catch (Exception e) {}
		}
		return strGBK; 
		} 
	
	int g_iMaxPackageListSize = 30;
	
	public void SendTalkMessage(String strMessage) {
		sendTalkMessage(strMessage);
	}
	
	/**
	 * Returns the trimmed response body only for status 200; a transport error, any other status,
	 * or a failure while reading the body gives null.
	 */
	public static String RequestData(String strUrl){
		HttpClient httpClient = (new HttpClientFactory()).createClient();
		HttpGet httpGet = new HttpGet(strUrl);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		try {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(httpResponse.getEntity()).trim();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;		
	}  

	public void MessageToMain(String strMessage){
		Message msg = new Message();
		msg.what = 4;
		msg.obj = strMessage;
		myViewUpdateHandler.sendMessage(msg);
	}

	/**
	 * Clears the native run flag that run raised, which lets the native routine know it should
	 * stop.
	 */
	public void UserExit() {
		setJNIRunStatus(false);
	}
	
	/**
	 * Sends a 36-byte TCP message to port 9999: command 8 in bytes 0-3, bytes 4-7 left zero, the
	 * room id in bytes 8-11 and the user name from byte 12. The name must fit in 24 bytes, because
	 * the copy happens before the try block.
	 */
	public void SendActivePackage() {
		byte[] sendData = new byte[3 * 12];
		byte []bData = intToByte(8);
		byte []bRoom = intToByte(m_iRoomId);
		byte []bName = m_strUserName.getBytes();
		
		System.arraycopy(bData, 0, sendData, 0, bData.length);
		System.arraycopy(bRoom, 0, sendData, 8, bRoom.length);
		System.arraycopy(bName, 0, sendData, 12, bName.length);
		Socket s;
		try {
			s = new Socket();
			InetSocketAddress sa = new InetSocketAddress(strHost,9999);
			s.connect(sa, 20*1000);
			s.setSoTimeout(20 * 1000);
			  
   		   	OutputStream os = s.getOutputStream();
   		   	os.write(sendData);
   		   	os.flush();
   		   	os.close();
   		   	s.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the first iLen bytes as UTF-8 and forwards them like a chat message; value stays
	 * null if the charset lookup fails.
	 */
	public void ShowSpeaker(byte []data, int iLen) {
		String value = null;
		try {
			value = new String(data,0,iLen,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MessageToMain(value);
	}

	/**
	 * Sends a 112-byte login over UDP to port 9901, then handles replies until m_bRunning is
	 * cleared or a packet has no bytes. Layout: command 34 in bytes 0-3, room in bytes 8-11, the
	 * version byte at 12, the name from 13 (24 bytes, up to 36) and the password from 37 (up to 75
	 * bytes).
	 */
	public void UdpData() {
		byte[] sendData = new byte[28 * 4];
		byte []bData = intToByte(34);
		System.arraycopy(bData, 0, sendData, 0, bData.length);

		byte []bRoom = intToByte(m_iRoomId);
		System.arraycopy(bRoom, 0, sendData, 8, bRoom.length);
		
		sendData[12] = m_iVersion;

		byte []bName = m_strUserName.getBytes();
		byte []bPwd = m_strPassword.getBytes();

		System.arraycopy(bName, 0, sendData, 13, bName.length);
		System.arraycopy(bPwd, 0, sendData, 24 + 13, bPwd.length);
		DatagramPacket sp = null; 
		
		try {
		   InetSocketAddress sa = new InetSocketAddress(strHost,9901);
		   sp = new DatagramPacket(sendData, sendData.length, sa);
		} catch (Exception e1) {
		   e1.printStackTrace();
		}
		
		try {
			m_ds.send(sp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// 1500 bytes holds one typical Ethernet-sized datagram; longer datagrams are cut to this
		// length.
		int n = 1500;
		byte[] inBuff = new byte[n];
		while (m_bRunning) {
			String strTip = "";
			
			DatagramPacket datagramPacket = new DatagramPacket(inBuff, n);
			try {
				m_ds.receive(datagramPacket);
			} catch(SocketTimeoutException se) {
				strTip = "time out"; 
				Log.v("TEST", strTip);
				continue;
			}catch (IOException e) {
				e.printStackTrace();
			}
			int iSize = datagramPacket.getLength();
			if(iSize <= 0){
				break;
			}	
			int iCommand = bytesToInt(inBuff, 0);
			int iDataLength = bytesToInt(inBuff, 4);
			// Command 19 announces a frame: timestamp in bytes 4-7 and a fragment count in bytes
			// 8-11. Each fragment gets 1400 bytes of buffer and one CounterHolder flag.
			if(iCommand == 19){
				FrameEntry frameEntry = new FrameEntry(this);
				int timestamp = bytesToInt(inBuff, 4);
				int size = bytesToInt(inBuff, 8);
				// This bound keeps size * 1400 from overflowing int; a count of 3 gives a
				// 4200-byte buffer.
				if (size < 0 || size > Integer.MAX_VALUE / 1400) {
					Log.v("TEST", "invalid frame size:" + size);
					continue;
				}
				frameEntry.timestamp = timestamp;
				frameEntry.index = 0;
				frameEntry.data = new byte[size * 1400];
				frameEntry.children = new LinkedList<CounterHolder>();

				for(int i = 0 ; i < size ; i += 1){
					CounterHolder holder = new CounterHolder(this);
					holder.value = 0;
					frameEntry.children.addLast(holder);
				}
				pgkList.add(frameEntry);
			}else if(iCommand == 7){

				int dataLen = bytesToInt(inBuff, 4);
				int dataIndex = bytesToInt(inBuff, 8);
				int timestamp = bytesToInt(inBuff, 12);
				int frameCount = inBuff[16];
				int sequence = inBuff[17];

				// The payload must fit in what was received after the 20-byte header; for a
				// 1420-byte datagram, dataLen may be at most 1400.
				if (dataLen < 0 || dataIndex < 0 || dataLen > iSize - (16 + 4)) {
					Log.v("TEST", "invalid package frameid:" + timestamp + " seq:" + sequence);
					continue;
				}

				if(sequence >= 1 && sequence <= frameCount){
					boolean isValidPackage = false;
					for(FrameEntry frameEntry: pgkList){
						if (frameEntry.timestamp == timestamp) {
							if (sequence > frameEntry.children.size()
									|| dataIndex > frameEntry.data.length - dataLen) {
								Log.v("TEST", "invalid package frameid:" + timestamp
										+ " seq:" + sequence);
							} else if (frameEntry.children.get(sequence - 1).value == 0) {
								frameEntry.index += dataLen;
								frameEntry.children.get(sequence - 1).value = 1;
								System.arraycopy(inBuff, 16 + 4, frameEntry.data, dataIndex, dataLen);
							} else {
								Log.v("TEST", "000000000000000000000000000000 frameid:" + timestamp
										+ " seq:" + sequence);
							}
							isValidPackage = true;
							break;
						}
					}
					if (!isValidPackage) {
						strTip = "notfindnotfindnotfindnotfindnotfind frameid:"
								+ timestamp + " seq:" + sequence;
						Log.v("TEST", strTip);
					}
				} else {
					strTip =  "555555555555555555seq:" + sequence;
					Log.v("TEST", strTip);
				}
			}else if(iCommand == 4){
				if (iDataLength < 0 || iDataLength > iSize - 12) {
					Log.v("TEST", "invalid message length:" + iDataLength);
					continue;
				}
				String value = null;
				try {
					value = new String(inBuff,12,iDataLength,"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				MessageToMain(value);
			}else if(iCommand == 1){
				Message msg = null;
				if(inBuff[4] == 1){
					m_bRunning = false;  
					msg = new Message();
					msg.what = 3;  
				}else if(inBuff[4] == 2){
					m_bRunning = false;	
					msg = new Message();
					msg.what = 2;
				}
				if(msg != null){ 
					myViewUpdateHandler.sendMessage(msg);
				}
			}
		}
		
		Log.v("TEST", "read scoket exit");
		m_ds.close();
	}
	
	boolean bStart = false;
	
	/**
	 * Decodes a JPEG from jpeg[iStart, iStart + iLength) and draws it over a black background; a
	 * frame that does not decode is skipped.
	 */
	public void drawImage(byte[] jpeg, int iStart, int iLength) {
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(jpeg, iStart, iLength);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (null != bitmap) { 
			// bStart makes message 5 go out once, for the first frame that decodes.
			if(bStart == false){
				// first decoded frame
				Message msg = new Message();
				msg.what = 5;
				myViewUpdateHandler.sendMessage(msg);
				bStart = true;
			}
			Canvas canvas = mSurfaceHolder.lockCanvas();
			if (null != canvas) {
				canvas.drawARGB(255, 0, 0, 0);	
				if(iStyle == 1){
					// Style 1 example: on a 1080x1920 screen, height = 1080 * 3 / 4 = 810 and top
					// = 960 - 405 = 555, so the image fills rows 555 to 1365.
					int iImageHeight = screenWidth * 3 / 4;
					int iBase = screenHeight / 2 - iImageHeight / 2;
					Rect src = new Rect();
					src.set(0, 0, bitmap.getWidth(),  bitmap.getHeight());
					Rect dst = new Rect();
					dst.set(0, iBase, screenWidth, iBase + iImageHeight);
					canvas.drawBitmap(bitmap, src, dst, null);
				}else if(iStyle == 2){
					Rect src = new Rect();
					src.set(0, 0, bitmap.getWidth(),  bitmap.getHeight());
					Rect dst = new Rect();
					dst.set(0, 0, screenWidth, screenHeight);
					canvas.drawBitmap(bitmap, src, dst, null);
				}else{
					// Centres the bitmap unscaled; a bitmap larger than the screen gets negative
					// left or top and is clipped.
					int left = screenWidth / 2 - bitmap.getWidth() / 2;
					int top = screenHeight / 2 - bitmap.getHeight() / 2;
					Rect src_fate = new Rect();
					src_fate.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
									
					Rect dst_rate = new Rect();
					dst_rate.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());

					canvas.drawBitmap(bitmap, src_fate, dst_rate, null);	
				
				}
				mSurfaceHolder.unlockCanvasAndPost(canvas);

			}
		}
	}
	
	@Override
	public void run() {
		Log.v("TEST", "begin UdpData:" + m_strUserName);
		
		try {
			// If the socket or its timeout cannot be set up, the error is only logged and start-up
			// continues.
			m_ds = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		try {
			m_ds.setSoTimeout(10 * 1000);
		} catch (SocketException e) {
			e.printStackTrace();
		}

		
		// The native run flag is raised before the native main routine is entered; UserExit
		// clears it.
		setJNIRunStatus(true);

		// Enters the native main routine with the connection settings.
		mainThread(m_iRoomId, strHost, m_strUserName, m_strPassword);
		
	}
}

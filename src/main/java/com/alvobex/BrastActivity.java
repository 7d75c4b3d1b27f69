/*
 * Shows a grid of rooms fetched from a server over a TCP socket on port 9999, and opens a chosen
 * room in CameraViewActivity, with bookmarks kept through BookmarkDbHelper. onCreate reads the
 * server address, user type, imei and version byte from the launching intent, shows a spinner and
 * starts RoomListLoadThread. fetchRoomList and syncBookmarks both block on socket reads and parse
 * fixed 84-byte records into maps. They hand the new list to the UI thread by posting
 * ShowRoomsRunnable through handler, and also move the paging ids firstUserId and lastUserId. The
 * context and options menus set requestMode or the current-room fields, then reuse the same load
 * path, the password dialog or the payment screen. The native setJNIEnv and releaseJNIEnv calls
 * bracket the activity's life, and the library they need is loaded in a static block.
 */
package com.alvobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class BrastActivity extends Activity{
    /**
     * Opened in onCreate on "user.db" with version 2. openRoom reads saved passwords from it, the
     * context menu adds and removes bookmarks, and syncBookmarks queries its bookmark table
     * directly.
     */
    BookmarkDbHelper bookmarkDb;
	
	/**
	 * Called once, as the last step of onCreate, with the version byte from the intent;
	 * releaseJNIEnv is its counterpart in onDestroy.
	 */
	private native void setJNIEnv(byte version);

    private native void releaseJNIEnv();

    /**
     * Each map is one room, with string values under roomid, signed, u, p, t, d, r, k, ts and ip
     * and a Bitmap under lock. onContextItemSelected indexes it by grid position, so it must stay
     * in step with the adapter that bindGrid builds over it.
     */
    ArrayList<HashMap<String, Object>> rooms = new ArrayList<HashMap<String, Object>>();
    String serverIp;

    GridView gridView;
    ProgressDialog progressDialog = null;
    /**
     * fetchRoomList and syncBookmarks post ShowRoomsRunnable through this handler instead of
     * touching rooms from their own thread.
     */
    Handler handler = new BrastMessageHandler(this);

    String imei;

    /**
     * Sent as open_sum and then incremented, only on opens that need no password, so the first
     * such open sends 0.
     */
    int openCount = 0;

    /**
     * Filled from the selected room's map in onContextItemSelected before openRoom runs; password
     * holds the 32-character hex hash from key "p", not typed text.
     */
    String roomId, password, roomTitle, roomDesc, timestamp, roomKey, roomIp;
    int signedFlag;

    float touchDownY, touchUpY;

    View loginView;
    View searchView;
    
    /**
     * Starting at 0 means a user who is not type 1 gets the ad flag on the first open, since the
     * elapsed time is far above 60000 ms.
     */
    long lastCameraAdTime = 0;
    /**
     * A back press within 3000 ms of the last recorded one ends the process; onKeyDown updates
     * this only when it shows the toast.
     */
    long lastBackPressTime = 0;

    /**
     * Paging ids taken from the u value of the first and last room in the latest non-empty result,
     * and sent at offsets 4 and 8 of the next list request. An empty or failed result leaves them
     * unchanged.
     */
    int firstUserId = 0, lastUserId = 0;
    /**
     * Written into byte 12 of the list request. onCreate loads with 0, and the options menu sets
     * 1, 2, 0 or 6 before starting a new load.
     */
    byte requestMode = 0;
    int lastVisibleItem = 0;
    /**
     * From the intent: 1 suppresses the ad flag in openRoom, and 0 limits bookmarks in the context
     * menu.
     */
    int userType = 0;
    byte version;
    
    /**
     * Passed unchanged to every BrastGridAdapter; no code here assigns anything but 0.
     */
    private int viewMode =0;

    /**
     * Builds a new adapter over the shared rooms list on each call rather than reusing the old
     * one, after stopping any animation on the grid.
     */
    public void bindGrid(GridView gridV) {
        gridV.clearAnimation();
        gridV.setAdapter(
                new BrastGridAdapter(BrastActivity.this, rooms, gridV, viewMode));
    }

    /**
     * OK button of the search dialog built in onOptionsItemSelected case 0, which stores its
     * inflated layout in searchView before showing it.
     */
    private DialogInterface.OnClickListener searchOkListener = new SearchClickListener(this);
    
    /**
     * OK button of the password dialog in openRoom, which stores its inflated layout in loginView
     * first.
     */
    DialogInterface.OnClickListener passwordOkListener = new LoginClickListener(this);

    /**
     * Branches on signedFlag of the selected room: 1 shows a password dialog, prefilled when a
     * password is saved for roomId; any other value starts CameraViewActivity at once with the
     * current-room fields.
     */
    void openRoom() {
        // 判断是否需要输入密码
        if (signedFlag == 1) {
            // 如果需要输入密码则弹出输入窗口
            AlertDialog.Builder builder = new AlertDialog.Builder(BrastActivity.this);

            LayoutInflater inflater = LayoutInflater.from(BrastActivity.this);

            loginView = inflater.inflate(R.layout.login, null);

            final EditText passwordInput = (EditText) loginView.findViewById(R.id.EditText02);

            // This local shadows the field password and only feeds the dialog; the field keeps the
            // room's hash.
            String password = bookmarkDb.getPassword(roomId);
            if (password != null) {
                passwordInput.setText(password);
                // Single-line and masking are set only when a saved password exists; otherwise the
                // field keeps what the login layout defines.
                passwordInput.setSingleLine();
                passwordInput.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }

            builder.setView(loginView);
            builder.setTitle(getResources().getString(
                    R.string.need_password));
            // Confirming hands off to passwordOkListener; this branch itself never starts the
            // camera activity.
            builder.setPositiveButton("OK", passwordOkListener);
            builder.setNegativeButton("CANCEL", new EmptyDialogClickListener(this));
            builder.create();
            builder.show();
        } else {
            Intent intent = new Intent(BrastActivity.this, CameraViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_name", roomId);
            // This is the field, the hex hash read from the room record, not anything typed by the
            // user.
            bundle.putString("key_passwd", password);
            bundle.putString("key_title", roomTitle);
            bundle.putString("key_desc", roomDesc);
            bundle.putString("key_ip", roomIp);
            bundle.putInt("user_type", userType);
            // Post-increment sends the current count, then raises it; for example the third
            // password-free open sends 2.
            bundle.putInt("open_sum", openCount++);
            bundle.putString("m_imei", imei);
            // Type 1 users never get the ad flag. Others get "1" at most once per 60000 ms, and
            // the time is stored only when "1" is sent. Example: an open at T sends "1", one at
            // T+30 s sends "0", one at T+61 s sends "1".
            if (userType == 1
                    || ((System.currentTimeMillis() - lastCameraAdTime) <= 60000L))
                bundle.putString("key_show_adv", "0");
            else {
                bundle.putString("key_show_adv", "1");
                lastCameraAdTime = System.currentTimeMillis();
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
    
    /**
     * Runs a fresh MD5 instance over the UTF-8 bytes of s and returns the 16-byte digest; a
     * platform without MD5 ends the process with exit code -1.
     */
    final byte[] md5(String s){   
		MessageDigest algorithm=null;   
		try {   
			algorithm = MessageDigest.getInstance("MD5");   
			algorithm.reset();   
			algorithm.update(s.getBytes("UTF-8"));   
		} catch (NoSuchAlgorithmException nsae) {   
			System.out.println("NoSuchAlgorithmException caught!");   
			System.exit(-1);   
		}   
		catch (UnsupportedEncodingException e)  
	    {  
	       e.printStackTrace();  
	    }  
		return algorithm.digest();   
		}

    /**
     * Hashes text as UTF-8 and returns the 16-byte digest as 32 lowercase hex characters.
     */
    static String md5Hex(BrastActivity brastActivity,
			String text) {
		return brastActivity.toHexString(brastActivity.md5(text));
	}

	/**
	 * Masks each byte with 0xFF so negative bytes map to 0..255, then pads single digits with a
	 * leading zero. For example -1 gives "ff" and 10 gives "0a", so the output is always twice the
	 * input length.
	 */
	final String toHexString(byte[] b){   
		StringBuffer sb = new StringBuffer();   
		for(int i=0;i<b.length;i++){   
		if(Integer.toHexString(0xFF&b[i]).length() == 1)   
		{sb.append("0").append(Integer.toHexString(0xFF&b[i]));}   
		else{sb.append(Integer.toHexString(0xFF&b[i]));}   
		}   
		return sb.toString();   
		} 

    /**
     * Sends one 64-byte request, reads a 4-byte count, then reads that many 84-byte records into a
     * new list, leaving rooms untouched until the posted runnable runs. Any exception is caught,
     * its trace printed and the socket closed if it was opened; nothing is posted in that case.
     */
    public void fetchRoomList() {
    	int recLen2 = 0;
    	// recLen is the fixed record size; recLen2 counts the bytes received so far for the
    	// current header or record.
    	int recLen = 84;
    	Socket s = null;
    	byte[] recBytes = new byte[4];
		try {
			String strHost = this.serverIp;
			s = new Socket(strHost, 9999);
			InputStream ips = s.getInputStream();
			OutputStream ops = s.getOutputStream();
			
			// Request layout in 64 bytes: command 33 at 0, firstUserId at 4, lastUserId at 8,
			// requestMode at 12, imei from 13, searchKeyword from 37. Imei bytes past 24 are
			// overwritten by searchKeyword. More than 51 bytes throws, and the generic catch ends
			// the fetch.
			byte[] sendData = new byte[64];
			byte[] codeCom=FlashData.intToByte(33);
			System.arraycopy(codeCom, 0, sendData, 0, codeCom.length);
			byte[] codeTmp = FlashData.intToByte(this.firstUserId);
			System.arraycopy(codeTmp, 0, sendData, 4, codeTmp.length);
			codeTmp = FlashData.intToByte(this.lastUserId);
			System.arraycopy(codeTmp, 0, sendData, 8, codeTmp.length);
			sendData[12]=requestMode;
			// imei and searchKeyword are encoded with the platform default charset, and the
			// request is written as one 64-byte block whatever their lengths.
			byte[] strImei = imei.getBytes();			
			System.arraycopy(strImei, 0, sendData, 13, strImei.length);
			System.arraycopy(searchKeyword.getBytes(), 0, sendData, 37, searchKeyword.getBytes().length);
			ops.write(sendData);
			ops.flush();			
			
			// Gathers the count header across partial reads; end of stream (-1) stops the loop
			// with recLen2 below 4, and then the else branch only closes the connection.
			while (recLen2 < 4) {
	    		System.out.println("read:");
				int len = ips.read(recBytes, recLen2, 4 - recLen2);
				System.out.println("len:" + len);
				if (len > 0) {
					recLen2 += len;
					System.out.println("total:" + recLen2);
				} else {
					break;
				}
			}
			
			if (recLen2 == 4) { 
				// iSum is the number of records the server says will follow; zero or a negative
				// value skips the loop and leaves tRooms empty.
				int iSum = FlashData.bytesToInt(recBytes, 0);
				Log.v("TEST", "iSum:"+iSum);
				Resources res = getResources();
				// Both icons are decoded once per fetch and the same Bitmap objects are shared by
				// every map.
				Bitmap bmlock = BitmapFactory.decodeResource(res,
						R.drawable.locked);
				Bitmap bm = BitmapFactory.decodeResource(res,
						R.drawable.unlock);

				ArrayList<HashMap<String, Object>> tRooms = new ArrayList<HashMap<String, Object>>();

				for (int j = 0; j < iSum; j++) {
					recLen2 = 0;
					// Each record gets a new 84-byte buffer. A short read ends parsing, and the
					// records completed before it are still shown.
					recBytes = new byte[recLen];
					while (recLen2 < recLen) {
						int len = ips.read(recBytes, recLen2, recLen - recLen2);
						if (len > 0) {
							recLen2 += len;
						} else {
							break;
						}
					}
					if (recLen2 != recLen)
						break;
					                 
	    			// Record layout: room id at 0, timestamp at 4, user id at 8, address at 12,
	    			// key byte at 16, signed flag at 17, 16-byte hash at 18 to 33, and 50 bytes of
	    			// UTF-8 title and description at 34 to 83.
	    			int roomid = FlashData.bytesToInt(recBytes, 0);
	    			long ts= FlashData.bytesToInt(recBytes, 4);
	    			int userId = FlashData.bytesToInt(recBytes,8);
	    			long ip = FlashData.bytesToInt(recBytes,12);
	    			// two hex digits of the key byte
	    			String sKey = Integer.toHexString((recBytes[16]&0xff) | 0x100);
	    			// OR with 0x100 forces three hex digits so the last two are zero-padded: key
	    			// 0x05 becomes "105" and is kept as "05", and 0xAB becomes "1ab" and is kept
	    			// as "ab".
	    			sKey=sKey.substring(sKey.length()-2);
	    			byte signed = recBytes[17];
	    			byte[] tmpBytes = new byte[16];
					System.arraycopy(recBytes, 18, tmpBytes, 0, 16);
					// The 32-character hash is stored under "p" and later sent as key_passwd when
					// the room opens.
					String passhash = this.toHexString(tmpBytes);
	    			// trim strips the zero padding as well as spaces, since it removes every char
	    			// at or below U+0020.
	    			String str = new String(recBytes, 34, 50, "utf-8").trim();
					// '$' splits title from description: "Cam$Front door" gives t "Cam" and d
					// "Front door". Because pos must be above 0, a leading '$' keeps the whole
					// string as title with an empty description.
					int pos = str.indexOf('$');
					String descp="";
					if (pos>0){
						descp=str.substring(pos+1);
						str = str.substring(0, pos);
					}

					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("roomid", Integer.toString(roomid));
					map.put("signed", Integer.toString(signed));
					map.put("u", Integer.toString(userId));
					map.put("p", passhash);
					map.put("t",str);
					map.put("d", descp);
					map.put("r", "1");
					map.put("k", sKey);
					map.put("ts", Long.toString(ts));
					map.put("ip", FlashData.longToIP(ip));
					
					// Only a signed byte of exactly 1 gets the locked icon, which is the same test
					// openRoom applies to signedFlag.
					if (signed==1) {
						map.put("lock", bmlock);
					} else {
						map.put("lock", bm);
					}

					tRooms.add(map);
	    		}

	    		if(tRooms.size()>0){
					// The grid's list is refilled on the UI thread, before message 1 binds it.
					handler.post(new ShowRoomsRunnable(this, tRooms));
					// The paging ids move only when at least one record arrived, so a reply with
					// no rooms keeps the previous page position.
					firstUserId = Integer.parseInt((String) tRooms.get(0).get("u"));
					lastUserId = Integer.parseInt((String) tRooms.get(tRooms.size() - 1)
							.get("u"));
	    		}
	    	
	    		Log.v("TEST", "recv thread exit");
				// Both branches close the streams and the socket; the else branch covers a count
				// header shorter than 4 bytes.
				ips.close();
				ops.close();
				s.close();
	    	}else{
	    		ips.close();
	    		ops.close();
	    		s.close();
	    	}			
		} catch (UnknownHostException e1) {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		} catch (NullPointerException e){
			try {
				s.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		catch (Exception exIO) {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			exIO.printStackTrace();
		}
    }

    /**
     * Sent at offset 37 of every list request; it starts as "0".
     */
    String searchKeyword="0";

    @Override
    public void onDestroy() {
        Log.v("TEST", "onDestroy");

        // Native state is released before super.onDestroy.
        releaseJNIEnv();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vd);

        bookmarkDb = new BookmarkDbHelper(this, "user.db", null, 2);

        // Assumes the launching intent carries extras; key_ip, user_type, m_imei and version set
        // the fields used by every later request.
        Bundle bd = getIntent().getExtras();
        serverIp = bd.getString("key_ip");
        userType = bd.getInt("user_type");
        bd.getInt("ad_flag");
        imei = bd.getString("m_imei");
        version=bd.getByte("version");

        // 获得对象
        gridView = (GridView) findViewById(R.id.gridView1);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.requesting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner is shown before the load thread starts, and requestMode is still 0 for this
        // first request.
        progressDialog.show();
        Thread thread=new RoomListLoadThread(this);
		thread.start();
		
        gridView.setOnItemClickListener(new BrastItemClickListener(this));
        
        gridView.setOnCreateContextMenuListener(new BrastContextMenuListener(this));
        
        gridView.setOnScrollListener(new BrastScrollListener(this));
        
        gridView.setOnTouchListener(new BrastTouchListener(this));
        
        // Called after the grid listeners are attached, with the version byte read above.
        setJNIEnv(version);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 1 is used by both payment launches, the bookmark-limit dialog and menu item
    	// 10. Result code 1 shows the success dialog; any other result, including a cancel, shows
    	// the failure dialog.
    	if(requestCode == 1){

    		if(resultCode == 1) {
    			Bundle bundle = data.getExtras(); 
    			bundle.getString("channel");

    			bundle.getString("out_trade_no");  
    			bundle.getInt("fee");
    			new AlertDialog.Builder(this).setTitle("支付成功")
    			.setMessage("感谢支持！30秒后刷新页面即可无密码进入！")
    			.setPositiveButton("确定", null)
    			.show();
    		} else{
    			new AlertDialog.Builder(this).setTitle("未能支付")
    			.setMessage("未能支付")
    			.setPositiveButton("确定", null)
    			.show();

    		}

    	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The clicked grid position indexes rooms, and every current-room field is set before the
        // switch, so bookmarking and openRoom both act on that same room.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        HashMap<String, Object> itemMap = rooms.get(menuInfo.position);

        roomId = (String) itemMap.get("roomid");
        password = (String) itemMap.get("p");

        roomTitle = (String) itemMap.get("t");
        roomDesc = (String) itemMap.get("d");
        timestamp = (String) itemMap.get("ts");
        roomKey=(String) itemMap.get("k");
        roomIp=(String) itemMap.get("ip");
        signedFlag = Integer.parseInt((String) itemMap.get("signed"));

        switch (item.getItemId()) {
        // Toggles the bookmark. A present one is removed. Otherwise a type 0 user who already has
        // more than 3 bookmarks is offered payment, and anyone else gets it added. Example: a free
        // user with 3 can add a fourth, and with 4 the payment dialog appears.
        case 0:
            if (bookmarkDb.isBookmarked((String) itemMap.get("roomid")))                              
            {
                bookmarkDb.deleteBookmark((String) itemMap.get("roomid"));
                Toast.makeText(BrastActivity.this,
                        getResources().getString(R.string.toast_bookmark_remove), Toast.LENGTH_SHORT)
                        .show();
            }
            else if(bookmarkDb.getBookmarkCount()>3&&userType==0){
            	new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.use_message))
			.setMessage(getResources().getString(R.string.bookmark_paid_attend))
			.setPositiveButton(getResources().getString(R.string.menu_zanzhu), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent(BrastActivity.this,PayInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("m_imei", imei);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);

				}})
		.setNegativeButton(getResources().getString(R.string.button_not_zanzhu), null)
			.create()
			.show();
	
            }
            else
            {
                // Stores the room id, signed flag, user id, a single-space string, title and
                // description, all taken from the selected map.
                bookmarkDb.addBookmark((String) itemMap.get("roomid"),
                		(String) itemMap.get("signed"),(String) itemMap.get("u")," ", (String) itemMap.get("t"), (String) itemMap.get("d"));
                Toast.makeText(BrastActivity.this,
                        getResources().getString(R.string.toast_bookmark_add), Toast.LENGTH_SHORT).show();
            }
            break;

        // Reloads the bookmark list on BookmarkListThread behind a new spinner.
        case 1:
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	Thread threadBookmark = new BookmarkListThread(this);
        	threadBookmark.start();
            break;
        // Any other item id opens the selected room, which may first show the password dialog.
        default:
            openRoom();
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // Each item id here is a case key in onOptionsItemSelected; for example 3 loads with
        // requestMode 0 and 4 loads with requestMode 6.
        menu.add(0, 0, 0, getResources().getString(R.string.menu_search));
        
        menu.add(0, 3, 0, getResources().getString(R.string.menu_first));
        menu.add(0, 4, 0, getResources().getString(R.string.menu_last));
        
        menu.add(0, 5, 0, getResources().getString(R.string.menu_exit));
        menu.add(0, 6, 0, getResources().getString(R.string.menu_help));

        menu.add(0, 8, 0, getResources().getString(R.string.menu_bookmark));

        menu.add(0, 9, 0, getResources().getString(R.string.menu_my_id));

        menu.add(0, 10, 0, getResources().getString(R.string.menu_zanzhu));       
        
        menu.add(0, 12, 0, getResources().getString(R.string.menu_download_eye_online));       
        menu.add(0, 13, 0, getResources().getString(R.string.menu_scand_code));       
        
        return true;
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // Double-press exit: a first press, or one more than 3000 ms after the last toast, shows the
      // toast and records the time. A press within 3000 ms kills the process. Example: toast at 10
      // s, press at 12 s exits, press at 14 s shows a new toast.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
    	  if((System.currentTimeMillis()-lastBackPressTime)>3000){
    		  Toast toast=Toast.makeText(this, getResources().getString(R.string.exit_show), Toast.LENGTH_LONG);  
	    	   toast.show();
	    	   lastBackPressTime = System.currentTimeMillis();
    	  }else{
    		  android.os.Process.killProcess(android.os.Process.myPid());
    		  finish();
    	  }
       }  
     return false;  
    } 

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        AlertDialog.Builder builder;
        Thread thread;
        Intent intent;
        Bundle bundle;

        // Cases 1, 2, 3, 4 and 7 each show a new spinner, set requestMode and start
        // RoomListLoadThread. The paging ids from the last result carry over into that request.
        switch (item.getItemId()) {
        case 0:
            builder = new AlertDialog.Builder(BrastActivity.this);
            LayoutInflater inflater = LayoutInflater.from(BrastActivity.this);
            searchView = inflater.inflate(R.layout.search, null);
            builder.setView(searchView);
            builder.setTitle(getResources().getString(R.string.search_title));
            builder.setPositiveButton("OK", searchOkListener);
            builder.setNegativeButton("CANCEL", new EmptyDialogClickListener(this));
            builder.create();
            builder.show();
            break;
        case 1:
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	this.requestMode=1;
        	thread=new RoomListLoadThread(this);
        	thread.start();        
            break;
        case 2:
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	this.requestMode=2;
        	thread=new RoomListLoadThread(this);
        	thread.start();              

            break;
        case 3:
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	this.requestMode=0;
        	thread=new RoomListLoadThread(this);
        	thread.start();              

            break;
        case 4:{
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	this.requestMode=6;
        	thread=new RoomListLoadThread(this);
        	thread.start();              

           }
            break;
        case 5:
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
            break;
        case 6:
            builder = new AlertDialog.Builder(BrastActivity.this);
            inflater = LayoutInflater.from(BrastActivity.this);
            View aboutView = inflater.inflate(R.layout.help, null);
            builder.setView(aboutView);
            builder.setTitle(getResources().getString(R.string.menu_help));
            builder.setPositiveButton("OK", null);
            builder.create();
            builder.show();
            break;
        case 7:
        	progressDialog=new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.requesting));
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.show();
        	this.requestMode=1;
        	thread=new RoomListLoadThread(this);
        	thread.start();              

            break;
        case 8:
            // bookmark
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.requesting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            Thread threadBookmark = new BookmarkListThread(this);
            threadBookmark.start();
            break;
        case 9:
            AlertDialog.Builder builder1 = new AlertDialog.Builder(BrastActivity.this);
            
            // The imei from the intent is shown as the user's id.
            builder1.setMessage(this.imei);
            builder1.setTitle(getResources().getString(R.string.my_id_title));
            builder1.setPositiveButton(getResources().getString(R.string.button_ok), new DismissListener(this));
            builder1.create().show();

            break;
        case 10:{
        	Intent intentPayInfo = new Intent(BrastActivity.this,PayInfoActivity.class);
			Bundle bundlePayInfo = new Bundle();
			bundlePayInfo.putString("m_imei", imei);
			intentPayInfo.putExtras(bundlePayInfo);
			// Uses the same request code 1 as the bookmark-limit dialog, so onActivityResult
			// handles both alike.
			startActivityForResult(intentPayInfo, 1);
        	
        }
            break;
        case 11:
        	Intent it = new Intent(Intent.ACTION_VIEW);
        	Uri uri = Uri.parse("http://media.example:8080/video/eyes_at_home.mp4");
        	it.setDataAndType(uri, "video/mp4");
        	startActivity(it);
        	break;
        case 12:
        	// Starts EyesDownloadThread without a spinner.
        	Thread threadDown = new EyesDownloadThread(this);
        	threadDown.start();        
        	break;
        case 13:{
			intent = new Intent(BrastActivity.this,ScandCodeViewActivity.class);
			bundle = new Bundle();
			bundle.putString("m_imei", imei);
			intent.putExtras(bundle);
			startActivity(intent);
			}
			break;
        }

        return false;
    }
	    
        /**
         * Reads every roomid from the bookmark table and joins them with commas. It sends them in
         * one request, then parses the reply exactly as fetchRoomList does and posts the rooms.
         * With an empty table nothing is sent or posted, and only the cursor and database are
         * closed.
         */
        void syncBookmarks(){
        	SQLiteDatabase db = bookmarkDb.getReadableDatabase();
        	Cursor c = db.rawQuery(
        			"select * from " + "bookmark", null);
        	c.moveToFirst();
        	
        	String roomstr = "";

        	while (!c.isAfterLast()) {

        		// Builds the list with a trailing comma: ids 5 and 12 give "5,12,", and the
        		// substring below trims it to "5,12".
        		roomstr += c.getString(c
        				.getColumnIndex("roomid")) + ",";
        		c.moveToNext();
        	}

        	// More than one character means at least one id was read, since each one adds a comma.
        	if (roomstr.length() > 1) {
        		roomstr = roomstr.substring(0, roomstr.length() - 1);

        		Socket sk=null;
        		try{
        			String strHost = (serverIp);
        			sk=new Socket(strHost,9999);
        			InputStream ips = sk.getInputStream();
        			OutputStream ops = sk.getOutputStream();
        			// command at 0, id list length at 4, imei at 12, id list at 36
        			int roomLen=36;
        			byte[] roomBytes = new byte[roomLen+roomstr.getBytes().length];
        			byte[] codeCom=FlashData.intToByte(32);
        			System.arraycopy(codeCom, 0, roomBytes, 0, codeCom.length);
        			byte[] codeTmp = FlashData.intToByte(roomstr.length());
        			System.arraycopy(codeTmp, 0, roomBytes, 4, codeTmp.length);
        			byte[] strImei = imei.getBytes();			
        			System.arraycopy(strImei, 0, roomBytes, 12,strImei.length);
        			System.arraycopy(roomstr.getBytes(), 0, roomBytes, roomLen,roomstr.getBytes().length);
        			ops.write(roomBytes);
        			ops.flush();
			int recLen2 = 0;
			byte[] recBytes = new byte[4];
    			while(recLen2<4){
    				System.out.println("read:");
    				int len=ips.read(recBytes, recLen2, 4-recLen2);
    				System.out.println("len:" + len);
    				if(len>0){
    					recLen2+=len;
    					System.out.println("total:" + recLen2);
    				}
    				else{
    					break;
    				}
    			}
			// The reply uses the same 4-byte count and 84-byte record layout as fetchRoomList, and
			// is parsed into maps with the same keys.
			if (recLen2 == 4) { 
				int iSum = FlashData.bytesToInt(recBytes, 0);
				Log.v("TEST", "iSum:"+iSum);
				Resources res = getResources();
				Bitmap bmlock = BitmapFactory.decodeResource(res,
						R.drawable.locked);
				Bitmap bm = BitmapFactory.decodeResource(res,
						R.drawable.unlock);

				ArrayList<HashMap<String, Object>> tRooms = new ArrayList<HashMap<String, Object>>();

				for (int j = 0; j < iSum; j++) {
					int recLen = 84;
					recLen2 = 0;
					recBytes = new byte[recLen];
					while (recLen2 < recLen) {
					int len = ips.read(recBytes, recLen2, recLen - recLen2);
					if (len > 0) {
						recLen2 += len;
					} else {
						break;
					}
				}
				if (recLen2 != recLen)
					break;

    					int roomid = FlashData.bytesToInt(recBytes, 0);
    					long ts= FlashData.bytesToInt(recBytes, 4);
    					int userId = FlashData.bytesToInt(recBytes,8);
    					long ip = FlashData.bytesToInt(recBytes, 12);
    					// two hex digits of the key byte
    					String sKey = Integer.toHexString((recBytes[16]&0xff) | 0x100);
    					sKey=sKey.substring(sKey.length()-2);
    					byte signed = recBytes[17];
    					byte[] tmpBytes = new byte[16];
						System.arraycopy(recBytes, 18, tmpBytes, 0, 16);
						String passhash = this.toHexString(tmpBytes);

						String str = new String(recBytes, 34, 50, "utf-8").trim();

						int pos = str.indexOf('$');
						String descp="";
						if (pos>0){
							descp=str.substring(pos+1);
							str = str.substring(0, pos);
						}

						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("roomid", Integer.toString(roomid));
						map.put("signed", Integer.toString(signed));
						map.put("u", Integer.toString(userId));
						map.put("p", passhash);
						map.put("t",str);
						map.put("d", descp);
						map.put("r", "1");
						map.put("k", sKey);
						map.put("ts", Long.toString(ts));
						map.put("ip", FlashData.longToIP(ip));

						if (signed==1) {
							map.put("lock", bmlock);
						} else {
							map.put("lock", bm);
						}

						tRooms.add(map);
    				}

				// These results also move firstUserId and lastUserId, so the next list request
				// sends the bookmarked rooms' first and last user ids.
				if(tRooms.size()>0){
					handler.post(new ShowRoomsRunnable(this, tRooms));
					firstUserId = Integer.parseInt((String) tRooms.get(0).get("u"));
					lastUserId = Integer.parseInt((String) tRooms.get(tRooms.size() - 1)
							.get("u"));
				}

				Log.v("TEST", "recv thread exit");
    			}
			
			// Reached after the reply is handled and also after a short count header, so the
			// connection closes either way on the normal path.
			ips.close();
			ops.close();
			sk.close();
    		}catch (UnknownHostException e1) {
    			try {
				sk.close();} catch (Exception e) {
				e.printStackTrace();
			}
    			e1.printStackTrace();
    		} catch (NullPointerException e){
    			try {
				sk.close();} catch (Exception e2) {
				e2.printStackTrace();
			}
    			e.printStackTrace();
    		}
    		catch (Exception exIO) {
    			try {
    			sk.close();} catch (Exception e) {
    			e.printStackTrace();
    		}
    			exIO.printStackTrace();
    		}
    	}
    	
    	// The cursor and database are closed whether or not a request was sent.
    	c.close();
    	db.close();
    	
	}    
  
    static {
        // Runs when the class is first loaded, before any instance exists, so the native setJNIEnv
        // and releaseJNIEnv methods can be linked from this library.
        System.loadLibrary("FlashData");
    }
}

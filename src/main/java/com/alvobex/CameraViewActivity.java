/*
 * Runs a room's video view. onCreate reads the room id, password, host and user name from the
 * launching intent into a FlashData object, gives it the surface holder, screen size and
 * updateHandler, then starts it. The FlashData is started only when its m_bRunning flag is false,
 * and onDestroy clears that flag. A popup talk panel lists messages through a SimpleAdapter. The
 * options menu cycles a display style, exits, shows help, or toggles a bookmark in
 * BookmarkDbHelper, and onPrepareOptionsMenu relabels the bookmark item each time the menu opens.
 */
package com.alvobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

public class CameraViewActivity extends Activity {
	/**
	 * Shared with the other helpers: every FlashData field used here is set in onCreate before
	 * start() is called.
	 */
	FlashData flashData = new FlashData();
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder = null;
	ProgressBar progressBar;
	private View talkView = null;
	/**
	 * Backs messageAdapter. Each element is a map read through the keys "time" and "desc".
	 */
	LinkedList talkMessages = new LinkedList();
	SimpleAdapter messageAdapter = null;
	int userType;
	Button openTalkButton = null;
	ListView listView;
	PopupWindow talkPopup = null;
	View emptyView = null;
	
	String title;
	String description;
	String talkText;
	/**
	 * Runs 1 to 3 and is copied into flashData.iStyle by the zoom menu item.
	 */
	int styleIndex = 1;
	BookmarkDbHelper bookmarkDb;
	
	boolean enabled;

	
	//第一次创建的时候！
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TEST", "onCreate");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON),
				(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		setContentView(R.layout.camera);
		// Opens the database file "user.db" at schema version 2.
		bookmarkDb = new BookmarkDbHelper(this, "user.db", null, 2);
		
		//加入版本号！
		PackageManager mPackageManager = getPackageManager();
		PackageInfo mInfo;
		try {
			mInfo = mPackageManager.getPackageInfo(
					getPackageName(), 0);
			int version = mInfo.versionCode;
			// The cast keeps only the low 8 bits of the version code, so 300 becomes 44. If the
			// package lookup fails, m_iVersion keeps whatever value it already had.
			flashData.m_iVersion = (byte)version;
		} catch (NameNotFoundException e1) {
		}
		//读入参数！
		Intent it = getIntent();
		// getExtras returns null when the intent carries no extras, so the lines below require
		// them. key_name must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		Bundle bd = it.getExtras();
		String id = bd.getString("key_name");
		flashData.m_iRoomId = Integer.parseInt(id);
		flashData.m_strPassword = bd.getString("key_passwd");
		Integer.parseInt(bd.getString("key_show_adv"));
		title = bd.getString("key_title");
		description = bd.getString("key_desc");
		userType = bd.getInt("user_type");
		bd.getInt("open_sum");
		flashData.strHost = bd.getString("key_ip");
		flashData.m_strUserName = bd.getString("m_imei");
		
		this.setContentView(R.layout.camera);
		// updateHandler is a field initializer, so it already exists when the activity is
		// constructed and is non-null here.
		flashData.myViewUpdateHandler = updateHandler;
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceCallback(this, null));
		flashData.mSurfaceHolder = surfaceHolder;
		progressBar = (ProgressBar) findViewById(R.id.progress);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		flashData.screenWidth = dm.widthPixels;
		// The height given to FlashData is the display height less 50 pixels, so an 800-pixel
		// display yields 750.
		flashData.screenHeight = dm.heightPixels - 50;

		LayoutInflater inflater = this.getLayoutInflater();
		talkView = inflater.inflate(R.layout.talk_view, null);
		// The popup is built from its content view only. It is focusable so that the EditText
		// inside it can take keyboard input.
		talkPopup = new PopupWindow(talkView);
		talkPopup.setFocusable(true);
		listView = (ListView) talkView.findViewById(R.id.listView1);
		listView.clearAnimation();
		// Each map in talkMessages fills one content_item row: the "time" value goes to
		// textViewTime and "desc" to textViewDesc.
		messageAdapter = new SimpleAdapter(this, talkMessages,
				R.layout.content_item, new String[] { "time", "desc" },
				new int[] { R.id.textViewTime, R.id.textViewDesc });
		listView.setAdapter(messageAdapter);
		Button buttonForBack = (Button) talkView
				.findViewById(R.id.buttonBackInTalk);
		buttonForBack.setOnClickListener(new BackInTalkClickListener(this));
		final Button buttonForBackInRoom = (Button) findViewById(R.id.buttonBack);
		buttonForBackInRoom.setOnClickListener(new BackClickListener(this));
		final LinearLayout linearLayoutForAdv = (LinearLayout) talkView
				.findViewById(R.id.linearLayout_adv);
		final TextView textViewForName = (TextView) talkView
				.findViewById(R.id.textForVideoTitle);
		final TextView textViewForNameInVideo = (TextView) findViewById(R.id.textForVideo);
		openTalkButton = (Button) findViewById(R.id.buttonOpenTalk);
		// The open and close listeners receive the same title text view, advert layout and room
		// back button.
		openTalkButton.setOnClickListener(new OpenTalkClickListener(this,
				textViewForNameInVideo, linearLayoutForAdv,
				buttonForBackInRoom));

		Button buttonForCloseTalk = (Button) talkView
				.findViewById(R.id.buttonForCloseTalk);
		buttonForCloseTalk.setOnClickListener(new CloseTalkClickListener(this,
				linearLayoutForAdv, textViewForNameInVideo,
				buttonForBackInRoom));
		final EditText editText = (EditText) talkView
				.findViewById(R.id.editText1);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);

		Button buttonForSendMessage = (Button) talkView
				.findViewById(R.id.buttonSendMessage);
		buttonForSendMessage.setOnClickListener(new TalkSendListener(this, editText));
		textViewForName.setText(title + "-" + description);
		textViewForNameInVideo.setText(title + "-"
				+ description);
		if (!flashData.m_bRunning) {
			flashData.m_bRunning = true;
			flashData.start();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, this.getResources().getString(R.string.menu_zoom));
		menu.add(0, 1, 0, this.getResources().getString(R.string.menu_other));
		menu.add(0, 2, 0,
				this.getResources().getString(R.string.add_book_mark));
		menu.add(0, 3, 0, this.getResources().getString(R.string.menu_help));
		return true;
	}

	@Override
	public void onDestroy() {
		Log.v("TEST", "onDestroy");
		// Clearing the flag is the only stop signal given to FlashData here. onDestroy does not
		// wait for it to finish.
		flashData.m_bRunning = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first event of a held Back key quits, so one UserExitThread is started per
			// press. Other keys return false and are left unhandled.
			if (event.getRepeatCount() == 0) {
				// The exit thread is started before finish(), so it runs while the activity is
				// closing.
				new UserExitThread(this, null).start();
				finish();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			// Each tap advances the style. From 1, taps give 2 (fullscreen), then 3, then 4, where
			// the default branch resets both values to 1. The fullscreen flag added at step 2 is
			// not cleared by the later steps.
			this.styleIndex++;
			switch (this.styleIndex) {
			case 1:
				flashData.iStyle = 1;
				break;
			case 2:
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				flashData.iStyle = 2;
				break;
			case 3:
				flashData.iStyle = 3;
				break;
			default:
				flashData.iStyle = 1;
				styleIndex = 1;
				break;
			}
			break;
		case 1:
			new UserExitThread(this, null).start();
			finish();
			break;
		case 3:
			// Shows the help layout in a dialog whose OK button only dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View textEntryView = factory.inflate(R.layout.help, null);
			builder.setView(textEntryView);
			builder.setTitle(this.getResources().getString(R.string.menu_help));
			builder.setPositiveButton("OK", null);
			builder.create();
			builder.show();
			break;
		case 2:
			// The bookmark is keyed by the room id as a string, so the item acts as a toggle.
			if (bookmarkDb.isBookmarked(Integer.toString(flashData.m_iRoomId))) {
				bookmarkDb.deleteBookmark(Integer.toString(flashData.m_iRoomId));
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.toast_bookmark_remove),
						Toast.LENGTH_SHORT).show();
			} else {
				// This limit applies only when userType is 0. Such users may add a bookmark while
				// they have three or fewer, so they can reach four. At four or more, the dialog
				// below offers OpenForumListener instead.
				if (bookmarkDb.getBookmarkCount() > 3 && userType == 0) {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(this.getResources().getString(
									R.string.use_message))
							.setMessage(
									CameraViewActivity.this.getResources()
											.getString(
													R.string.bookmark_paid_attend))
							.setPositiveButton(
									CameraViewActivity.this.getResources()
											.getString(R.string.menu_zanzhu),
									new OpenForumListener(this))
							.setNegativeButton(
									CameraViewActivity.this.getResources()
											.getString(
													R.string.button_not_zanzhu),
									null).create();
					dialog.show();
					return false;
				}
				// The room id is stored with "0", two empty strings, the title and the
				// description.
				bookmarkDb.addBookmark(Integer.toString(flashData.m_iRoomId),
						"0", "", "", title, description);
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.toast_bookmark_add), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		// This path also returns false, whichever item was chosen.
		return false;
	}
	
	//菜单加载 每次都会触发！
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// 切换收藏的文字
		boolean isBookmarked = bookmarkDb.isBookmarked(Integer
				.toString(flashData.m_iRoomId));
		// The bookmark item is found by position, so it must stay the third item added in
		// onCreateOptionsMenu.
		MenuItem bookmarkMenuItem = menu.getItem(2);
		bookmarkMenuItem.setTitle(isBookmarked ? this.getResources().getString(
				R.string.del_book_mark) : this.getResources().getString(
				R.string.add_book_mark));
		return true;
	}

	Handler updateHandler = new CameraViewHandler(this);
}

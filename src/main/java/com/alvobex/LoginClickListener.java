/*
 * Handles the OK button of the room login dialog. If the pay box is ticked, it opens
 * PayInfoActivity instead. Otherwise it builds a check value from the typed password, the room
 * key, the room id and the timestamp, and compares it with the value stored on the activity. A
 * match starts CameraViewActivity and saves, updates or deletes the remembered password in the
 * bookmark database; a mismatch shows the login dialog again.
 */
package com.alvobex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;

class LoginClickListener implements DialogInterface.OnClickListener
{
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		CheckBox paybox=(CheckBox)activity.loginView.findViewById(R.id.checkToPay);
		// Paying takes priority, so no password check is made; request code 1 identifies the reply
		// in the activity's result callback.
		if(paybox.isChecked())
		{
			Intent intent = new Intent(this.activity, PayInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("m_imei", this.activity.imei);
	        intent.putExtras(bundle);
			this.activity.startActivityForResult(intent, 1);
			return;
		}
		
        String password = ((EditText)this.activity.loginView.findViewById(R.id.EditText02)).getText().toString();
        
        byte[] passArray=new byte[16];
        byte[] md5Array=activity.md5(password);
        // roomKey is parsed as hex and narrowed to one byte; for example, "ff" gives 255, stored
        // as byte -1 (0xff). With key 0x1f, a digest byte of 0x20 becomes 0x3f in the loop below.
        byte keyByte=(byte)Integer.parseInt(activity.roomKey, 16);

        // mask the password digest with the room key byte
        for(int i=0; i<16; i++)
        	passArray[i]=(byte)(md5Array[i]^keyByte);
        // The masked digest in hex, followed by roomId and timestamp, is hashed again. The result
        // must equal activity.password exactly for the login to succeed.
        String passwd = BrastActivity.md5Hex(this.activity, activity.toHexString(passArray)+activity.roomId+activity.timestamp);
       
        
        if(passwd.equals(activity.password))
        {
            final Intent i = new Intent(this.activity, CameraViewActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("key_name", this.activity.roomId);
            bundle.putString("key_passwd", password);
            bundle.putString("key_title", this.activity.roomTitle);
            bundle.putString("key_desc", this.activity.roomDesc);
            bundle.putString("key_ip", this.activity.roomIp);
            bundle.putInt("user_type", this.activity.userType);
            // The post-increment sends the count before this open and raises it for the next one.
            bundle.putInt("open_sum", this.activity.openCount++);
            bundle.putString("m_imei", this.activity.imei);
            
            // Ads are skipped for user type 1 and within 60,000 ms of the last ad shown. For
            // example, a login 30 s after an ad gets "0", while one 90 s after gets "1" and
            // restarts the window.
            if(this.activity.userType == 1 || System.currentTimeMillis()-this.activity.lastCameraAdTime<=60*1000)
            	bundle.putString("key_show_adv", "0");
            else
            {
            	bundle.putString("key_show_adv", "1");
            	this.activity.lastCameraAdTime=System.currentTimeMillis();
            }
            // The same local variable is reused here for the save-password box.
            paybox=(CheckBox)activity.loginView.findViewById(R.id.checkSavePassword);
            if(paybox.isChecked())
            {
            	String pwd=this.activity.bookmarkDb.getPassword(this.activity.roomId);
            	if(pwd==null)//save for the first time 
            	{
            		SQLiteOpenHelper sqLiteHelper=this.activity.bookmarkDb;
            		String roomId=this.activity.roomId;
            		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
            		// roomId must parse as an integer here, or NumberFormatException is thrown
            		// before the insert.
            		db.execSQL("insert into user(roomid,password) values(?,?)", new Object[]{Integer.parseInt(roomId),password}); 
            		db.close();
            		
            	}
            	else if(!password.equals(pwd))//already exist and is new
            	{
            		SQLiteOpenHelper sqLiteHelper=this.activity.bookmarkDb;
            		String roomId=this.activity.roomId;
            		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
            		db.execSQL("update user set password=? where roomid=?", new Object[]{password, roomId}); 
            		db.close();
            	}
            }
            else
            {
            	// With the box unticked, any password saved for this room is removed.
            	String pwd=this.activity.bookmarkDb.getPassword(this.activity.roomId);
            	if(pwd!=null)//clear the pwd if it was not null 
            	{
            		SQLiteOpenHelper sqLiteHelper=this.activity.bookmarkDb;
            		String roomId=this.activity.roomId;
            		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
            		db.execSQL("delete from user where roomid=?", new Object[]{roomId});
            		db.close();
            	}
            }
            // The extras are attached only after the database work, so an exception there stops
            // the camera screen from opening.
            i.putExtras(bundle);
            this.activity.startActivity(i);
        }
        else
        {
        	  AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        	  LayoutInflater factory = LayoutInflater.from(this.activity);
        	  // A freshly inflated view replaces loginView on the activity, so the next OK click
        	  // reads the new fields through the same passwordOkListener.
        	  this.activity.loginView = factory.inflate(R.layout.login, null);
              builder.setView(this.activity.loginView);
              builder.setTitle(this.activity.getResources().getString(R.string.need_password));
              builder.setPositiveButton("OK", this.activity.passwordOkListener);
              builder.setNegativeButton("CANCEL", new CancelListener(this));
              builder.create();
              builder.show();
        }
	}
	
	LoginClickListener(BrastActivity activity)
    {
		this.activity=activity;
    }
	
	final BrastActivity activity;
}

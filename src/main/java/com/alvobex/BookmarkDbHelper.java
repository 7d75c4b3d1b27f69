/*
 * Keeps room bookmarks and saved room passwords in a local SQLite database with two tables, user
 * and bookmark. Each helper method opens its own connection and closes it before returning, so
 * callers hold no database handle between calls.
 */
package com.alvobex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper{
	
	/**
	 * The factory argument is ignored, and null is always passed to the superclass.
	 */
	public BookmarkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		//第一个参数context:上下文环境，一般使用Activity的实例
		//第二个参数name：数据库名字
		//第三个参数factory：用来创建cursor对象，一般为null
		//第四个参数version：当前数据库的版本，为正整数
		super(context, name, null, version);
	}
	
	//查看房间号是否书签
	public boolean isBookmarked(String roomid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the row count matters, so one or more matching rows both count as bookmarked.
		Cursor cursor = db.rawQuery("select id from bookmark where roomid=?", new String[]{String.valueOf(roomid)});
        boolean bookmark=cursor.getCount()>0;
		cursor.close();
		db.close();
		return bookmark;
	}
	
	//删除某个书签
	public void deleteBookmark(String roomid)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		// Removes every bookmark row with that room id, not just one.
		db.execSQL("delete from bookmark where roomid=?", new Object[]{roomid});
		db.close();
	}
	
	//获得所有书签及缓存房号
	public int getBookmarkCount()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts all rows, so several bookmarks for one room are each counted.
		Cursor cursor = db.rawQuery("select roomid from bookmark", null);
		int bookmarkCount=cursor.getCount();
		cursor.close();
		db.close();
		return bookmarkCount;
	}
	
	//获得密码
	public String getPassword(String roomid)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select password from user where roomid=?", new String[]{String.valueOf(roomid)});
        String pwd=null;
		// If a room has several rows, only the first one read is returned; no row gives null.
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			pwd= cursor.getString(0);
		}
		cursor.close();
		db.close();
		return pwd;
	}
	
	//添加书签
	public void addBookmark(String roomid,String signed,String user,String password,String title,String desc)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		// roomid and signed must be decimal integers; for example, "abc" throws
		// NumberFormatException before anything is inserted.
		db.execSQL("insert into bookmark(roomid,signed,user,password,title,descripe) values(?,?,?,?,?,?)", 
				new Object[]{Integer.parseInt(roomid),Integer.parseInt(signed),user,password,title,desc}); 
		db.close();
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		//第一次使用数据库时自动建表
		db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,roomid int,password varchar2)");
		db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY autoincrement,roomid int,signed int,user varchar2,password varchar2,title varchar2,descripe varchar2)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops both tables and recreates them empty, so all saved passwords
		// and bookmarks are lost.
		if(newVersion>oldVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS bookmark");
			this.onCreate(db);
		}
	}
	

}

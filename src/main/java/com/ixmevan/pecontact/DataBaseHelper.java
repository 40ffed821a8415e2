/*
 * SQLite helper that creates four tables and keeps its own read-write handle for raw queries.
 * createDataBase probes the file with a read-only open and, if that fails, calls
 * getWritableDatabase so the framework runs onCreate; openDataBase then opens a separate handle
 * stored in myDataBase, which query and getDataBase use. query needs openDataBase first, since
 * myDataBase starts null.
 */
package com.ixmevan.pecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmevan.econtact.MyUtil;

import java.io.IOException;

public class DataBaseHelper extends SQLiteOpenHelper{
	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.ixmevan/databases/";
	/**
	 * Static, so a name passed to the four-argument constructor is what checkDataBase and
	 * openDataBase of every instance use afterwards.
	 */
	private static String DB_NAME = "econtact_db";
	private SQLiteDatabase myDataBase; 
	private final Context myContext;

	public SQLiteDatabase getDataBase() {
		return myDataBase;
	}

	public void setMyDataBase(SQLiteDatabase myDataBase) {
		this.myDataBase = myDataBase;
	}

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context,name, factory, version);
		myContext = context;
		DB_NAME=name;
	}
	public DataBaseHelper(Context context){
		super(context, "econtact_db", null, 1);
		this.myContext = context;  
	}
	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();
		if(!dbExist)
		{  
			getWritableDatabase();
		}  
	}
	public void openDataBase() throws SQLException{
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE); 
	}

	//Check whether database exist
	private boolean checkDataBase()
	{     
		SQLiteDatabase checkDB = null; 
		try
		{     
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			// Any SQLiteException, such as a missing file, leaves checkDB null and so yields
			// false; a handle that did open is closed right away.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException sle)
		{       	     
		}
		if(checkDB != null) checkDB.close();
		return checkDB != null ? true : false;
	}
	@Override
	public synchronized void close() 
	{
		// Closes the handle from openDataBase as well as any the helper itself opened.
		if(myDataBase != null)
		    myDataBase.close();
        super.close();
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
		MyUtil.Log("Status", "DataBaseHelper onCreate datebase.....");
		String ddm="create table contacttable(_id  integer primary key autoincrement" +
		",workername text,department text,mobile text,shortphone text,namepinyin text" +
		",searchcounts int,email text)";
		String ddm2="create table contacttablestandby(_id  integer primary key autoincrement" +
		",workername text,department text,mobile text,shortphone text,namepinyin text" +
		",searchcounts int,email text)"
		;
		String ddm3="create table userdatatable(_id  integer primary key autoincrement" +
		",starttime long,stoptime long)"
		;
		// pcontacttable matches Constant.TABLE_NAME and its columns mirror Contacter's fields;
		// contacttable and contacttablestandby share the same column set.
		String ddm4="create table pcontacttable(_id  integer primary key autoincrement" +
		",id text,contactername text,department text,mobile text,mobile2 text,namepinyin text)";
		db.execSQL(ddm);
		db.execSQL(ddm2);
		db.execSQL(ddm3);
		db.execSQL(ddm4);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	public Cursor query(String sql) throws Exception {
		return myDataBase.rawQuery(sql, null);
	}
}

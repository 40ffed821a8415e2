package com.ixmevan.econtact;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Holds two handles: the one SQLiteOpenHelper manages and myDataBase, opened directly by path.
 * query() uses only myDataBase, so openDataBase() must run first.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.ixmevan/databases/";

	/**
	 * Static, and overwritten by the four-argument constructor, so the last name set applies to
	 * every instance. The context's database path of DB_NAME is the file the helper creates.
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

	/**
	 * Constructor Takes and keeps a reference of the passed context.
	 * 
	 * @param _context
	 */
	public DataBaseHelper(Context _context, String DatabaseFilename,
			SQLiteDatabase.CursorFactory factory, int version) {

		super(_context, DatabaseFilename, factory, version);

		myContext = _context;

		DB_NAME = DatabaseFilename;

	}

	public DataBaseHelper(Context _context) {

		// Same name as DB_NAME's initial value; this constructor leaves DB_NAME unchanged.
		super(_context, "econtact_db", null, 1);

		this.myContext = _context;
	}

	/**
	 * Creates an empty database on the system if it doesn't exist yet.
	 * */
	public void createDataBase() throws IOException {
		// A failed read-only open counts as absent; getWritableDatabase() then creates the file
		// and runs onCreate().
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method an empty database will be created into
			// the default system path of your application.
			this.getWritableDatabase();

		}

	}

	/**
	 * Open the database, so we can query it
	 * */
	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		// Throws if the file does not exist yet, so call createDataBase() before this.
		this.myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Check if the database already exist.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	@Override
	public synchronized void close() {

		// super.close() does not manage myDataBase, so it would be left open without this.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyUtil.Log("Status", "DataBaseHelper onCreate datebase.....");

		// contacttable and contacttablestandby share one column list; keep both in step. Android
		// cursor adapters need the column named _id.
		String ddm = "create table contacttable" + "(" + "_id  integer" + " "
				+ "primary key autoincrement," + "workername text,"
				+ "department text," + "mobile text," + "shortphone text,"
				+ "namepinyin text," + "searchcounts int," + "email text" + ")";

		String ddm2 = "create table contacttablestandby" + "(" + "_id  integer"
				+ " " + "primary key autoincrement," + "workername text,"
				+ "department text," + "mobile text," + "shortphone text,"
				+ "namepinyin text," + "searchcounts int," + "email text" + ")";

		String ddm3 = "create table userdatatable" + "(" + "_id  integer" + " "
				+ "primary key autoincrement," + "starttime long,"
				+ "stoptime long" + ")";

		// for phone's contact data
		String ddm4 = "create table pcontacttable" + "(" + "_id  integer"
				+ " " + "primary key autoincrement," + "id text,"
				+ "contactername text," + "department text," + "mobile text,"
				+ "mobile2 text," + "namepinyin text" + ")";

		db.execSQL(ddm);

		db.execSQL(ddm2);

		db.execSQL(ddm3);
		db.execSQL(ddm4);

	}

	/**
	 * Empty, so raising the version leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor query(String sql) throws Exception {

		MyUtil.Log("Status", sql);

		// Before openDataBase() myDataBase is null, and this throws NullPointerException.
		return myDataBase.rawQuery(sql, null);
	}

}

/*
 * Stores one post-script record per codeName in a local SQLite table, holding a title, a comment,
 * an optional image, map coordinates and a time string. Callers open a handle with openRead,
 * openWrite or openUpdate, call the query and write methods, and then call the matching close
 * method. Every other method works through mDB, so it needs an open handle first. openWrite starts
 * a transaction that closeWrite marks successful and ends, so writes made between the two calls
 * commit together. setPostScript inserts or updates by codeName after checking isExist, and
 * getPostScript copies the first matching row into Intent extras.
 */
package com.talvetix.utils.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_PostScript
{
	// table 정보와 생성문 관리
	private static final String DATABASE_NAME = "PostScript.sqlite";
	private static final String DATABASE_TABLE = "tb_postscript";
	private static final int DATABASE_VERSION = 1;
	/**
	 * codeName carries no unique constraint, so only the isExist check in setPostScript keeps one
	 * row per code name.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ "tb_postscript" + " (" + "_id" + " integer primary key autoincrement, " + "title"
			+ " text, " + "codeName" + " text, " + "comment" + " text, "
			+ "image" + " text, " + "mapLat" + " real, " + "mapLon" + " real, "
			+ "miliSecond" + " text" + ");";
	private static final String DATABASE_SELECT_ALL = "select * from "
			+ "tb_postscript";
	private static final String DATABASE_SELECT_TITLE = "select title from "
			+ "tb_postscript";
	/**
	 * Ends in "where " so callers append a condition, giving for example "select * from
	 * tb_postscript where codeName=?".
	 */
	private static final String DATABASE_SELECT_WHERE = DATABASE_SELECT_ALL
			+ " where ";
	
	// 테이블 키값 
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CODENAME = "codeName";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_MAP_LAT = "mapLat";
	public static final String KEY_MAP_LON = "mapLon";
	public static final String KEY_MILISECOND = "miliSecond";

	private final Context context;

	// DB 접근을 위한 핸들러
	private DatabaseHelper mDBHelper = null;
	private SQLiteDatabase mDB = null;
	/**
	 * Shared by getPostScript, isExist and isExistID, each of which reassigns it and closes it
	 * before returning.
	 */
	private Cursor mCursor = null;

	/**
	 * On first open, onCreate builds the table; when DATABASE_VERSION rises, onUpgrade drops and
	 * recreates it, so all stored rows are lost.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion)
		{
			_db.execSQL("DROP TABLE IF EXISTS " + getTable());
			onCreate(_db);
		}
	}

	// 생성자
	public DBHelper_PostScript(Context context)
	{
		// DB 핸들러를 위한 컨텍스트 값
		this.context = context;
	}

	// database 접근하기 위한 메서드
	public DBHelper_PostScript openRead() throws SQLException
	{
		// Each open builds a new DatabaseHelper and replaces mDBHelper and mDB, so every open must
		// be paired with its own close.
		mDBHelper = new DatabaseHelper(context);
		mDB = mDBHelper.getReadableDatabase();
		return this;
	}

	public void closeRead()
	{
		mDB.close();
		mDBHelper.close();
	}

	public DBHelper_PostScript openWrite() throws SQLException
	{
		mDBHelper = new DatabaseHelper(context);
		mDB = mDBHelper.getWritableDatabase();
		// Everything written until closeWrite belongs to this one transaction.
		mDB.beginTransaction();
		return this;
	}

	public void closeWrite()
	{
		// Without setTransactionSuccessful, endTransaction would roll back every write made since
		// openWrite.
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		mDB.close();
		mDBHelper.close();
	}

	public DBHelper_PostScript openUpdate() throws SQLException
	{
		mDBHelper = new DatabaseHelper(context);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void closeUpdate()
	{
		mDB.close();
		mDBHelper.close();
	}

	/**
	 * When nothing has been opened yet, this opens a writable database and begins a transaction,
	 * which closeWrite can then commit.
	 */
	public boolean isOpen()
	{
		if (mDB == null)
		{
			mDBHelper = new DatabaseHelper(context);
			mDB = mDBHelper.getWritableDatabase();
			mDB.beginTransaction();
		}

		return mDB.isOpen();
	}

	// 데이터 베이스 테이블 생성 복구를 위한 메서드
	public void createTable()
	{
		mDB.execSQL(DATABASE_CREATE);
	}

	// 테이블 정보 추가
	public boolean setPostScript(String title, String codeName, String comment, String image,
			Double mapLat, Double mapLon, String miliSecond)
	{
		// The code name is the lookup key, so a null or blank value is rejected before any query
		// runs.
		if (codeName == null || codeName.trim().isEmpty())
		{
			return false;
		}

		// 값 비교해서 존재 하는 값이면
		if (isExist(codeName))
		{
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, title);
			values.put(KEY_CODENAME, codeName);
			values.put(KEY_COMMENT, comment);
			// The image is put only when it is non-blank, so an update with a blank image keeps
			// the stored one and an insert leaves the column null.
			if(image != null && !(image.trim().isEmpty()))
			{
				values.put(KEY_IMAGE, image);
			}
			values.put(KEY_MAP_LAT, mapLat);
			values.put(KEY_MAP_LON, mapLon);
			values.put(KEY_MILISECOND, miliSecond);

			return mDB.update(getTable(), values, KEY_CODENAME + "=?",
					new String[] { codeName }) > -1;
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, title);
			values.put(KEY_CODENAME, codeName);
			values.put(KEY_COMMENT, comment);
			if(image != null && !(image.trim().isEmpty()))
			{
				values.put(KEY_IMAGE, image);
			}
			values.put(KEY_MAP_LAT, mapLat);
			values.put(KEY_MAP_LON, mapLon);
			values.put(KEY_MILISECOND, miliSecond);
			// insert returns the new row id, or -1 when it fails, so false means nothing was
			// added.
			return mDB.insert(getTable(), null, values) > -1;
		}
	}

	// 키값에 따른 value 검색
	public Intent getPostScript(String codeName)
	{
		if (codeName == null || codeName.trim().isEmpty())
		{
			return null;
		}

		Intent intent = new Intent();
		// A null column list selects every column.
		mCursor = mDB.query(getTable(), null, KEY_CODENAME + "=?", new String[] { codeName }, null, null, null);
		// Only the first matching row is copied; with no match the Intent comes back without
		// extras, whereas a blank codeName returns null.
		if (mCursor.moveToNext())
		{
			int id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
			String title = mCursor.getString(mCursor.getColumnIndex(KEY_TITLE));
			String code = mCursor.getString(mCursor.getColumnIndex(KEY_CODENAME));
			String comment = mCursor.getString(mCursor.getColumnIndex(KEY_COMMENT));
			String image = mCursor.getString(mCursor.getColumnIndex(KEY_IMAGE));
			double mapLat = mCursor.getDouble(mCursor.getColumnIndex(KEY_MAP_LAT));
			double mapLon = mCursor.getDouble(mCursor.getColumnIndex(KEY_MAP_LON));
			String miliSecond = mCursor.getString(mCursor.getColumnIndex(KEY_MILISECOND));

			intent.putExtra(KEY_ROWID, id);
			intent.putExtra(KEY_TITLE, title);
			intent.putExtra(KEY_CODENAME, code);
			intent.putExtra(KEY_COMMENT, comment);
			intent.putExtra(KEY_IMAGE, image);
			intent.putExtra(KEY_MAP_LAT, mapLat);
			intent.putExtra(KEY_MAP_LON, mapLon);
			intent.putExtra(KEY_MILISECOND, miliSecond);
		}

		if (mCursor != null)
		{
			mCursor.close();
		}

		return intent;
	}

	// 테이블 정보 삭제
	public void dropStamp()
	{
		mDB.execSQL("DROP TABLE IF EXISTS " + getTable());
		createTable();
	}

	// 키값에 따른 정보 삭제
	public boolean deletePostScript(String codeName)
	{
		// String.valueOf turns a null codeName into the text "null"; the result is true only when
		// at least one row was removed.
		return mDB.delete(DATABASE_TABLE, KEY_CODENAME + "=?",
				new String[] { String.valueOf(codeName) }) > 0;
	}

	// 테이블 value중 모든정보 검색
	public Cursor selectPostScript()
	{
		// The caller owns the returned cursor and must close it.
		return mDB.rawQuery(getTableSelectAll(), null);
	}

	public Cursor selectStampTitle()
	{
		return mDB.rawQuery(getTableSelectTitle(), null);
	}

	// 키값 -> 위치값으로 value검색
	public Cursor selectPostScriptByRowId(long rowId)
	{
		// The row id is written as quoted text, e.g. "_id='5'"; SQLite converts it to an integer
		// through the column's affinity before comparing.
		return mDB.rawQuery(getTableSelectWhere() + KEY_ROWID + "='" + rowId
				+ "'", null);
	}

	// 테이블 값 확인을 위한 메서드
	public boolean isExist(String codeName)
	{
		mCursor = mDB.rawQuery(getTableSelectWhere() + KEY_CODENAME + "=?",
				new String[] { String.valueOf(codeName) });
		// The count is read before close, because a closed cursor can no longer be queried.
		int count = mCursor.getCount();

		if (mCursor != null)
		{
			mCursor.close();
		}

		return count > 0;
	}

	public int isExistID(String codeName)
	{
		int id = 0;
		String code = null;

		mCursor = mDB.rawQuery(getTableSelectWhere() + KEY_CODENAME + "=?",
				new String[] { String.valueOf(codeName) });

		if (mCursor != null)
		{
			// Each pass overwrites id, so with duplicate code names the last row in cursor order
			// wins.
			while (mCursor.moveToNext())
			{
				id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
				code = mCursor.getString(mCursor.getColumnIndex(KEY_CODENAME));
			}
		}

		if (mCursor != null)
		{
			mCursor.close();
		}

		// code stays null only when no row matched, and 0 then means "absent", since autoincrement
		// ids start at 1.
		if (code != null)
		{
			return id;
		}
		else
		{
			return 0;
		}
	}

	// database 접근 해서 쿼리 하는 메서드
	public void do_raw_insert_query(String query)
	{
		// These raw methods run caller-built SQL as given, inside whatever transaction openWrite
		// began.
		mDB.execSQL(query);
	}

	public void do_raw_delete_query(String query)
	{
		mDB.execSQL(query);
	}

	public void do_raw_update_query(String query)
	{
		mDB.execSQL(query);
	}

	public void insert_parsing_result(String result)
	{
		mDB.execSQL(result);
	}

	public Cursor do_raw_query(String query)
	{
		return mDB.rawQuery(query, null);
	}

	// 테이블 이름 리턴
	public String getTable()
	{
		return DATABASE_TABLE;
	}

	public String getTableSelectAll()
	{
		return DATABASE_SELECT_ALL;
	}

	public String getTableSelectTitle()
	{
		return DATABASE_SELECT_TITLE;
	}

	public String getTableSelectWhere()
	{
		return DATABASE_SELECT_WHERE;
	}
}

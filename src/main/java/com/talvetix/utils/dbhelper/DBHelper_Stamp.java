/*
 * Keeps one stamp record per codeName in its own SQLite file, storing only the code name and a
 * time string next to the row id. It follows the same sequence of open, use and close as the
 * post-script helper: openWrite begins a transaction that closeWrite commits, and the open methods
 * replace mDB. setStamp updates the row when isExist finds the code name and inserts one
 * otherwise. getStampCount counts the rows by loading the full select cursor.
 */
package com.talvetix.utils.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Stamp
{
	// table 정보와 생성문 관리
	private static final String DATABASE_NAME = "DB_Stamp.sqlite";
	private static final String DATABASE_TABLE = "tb_stamp";
	private static final int DATABASE_VERSION = 1;
	/**
	 * There is no unique constraint on codeName; uniqueness depends on setStamp checking isExist
	 * first.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + " (" + DBHelper_Stamp.KEY_ROWID
			+ " integer primary key autoincrement, " + DBHelper_Stamp.KEY_CODENAME
			+ " text, " + DBHelper_Stamp.KEY_MILISECOND + " text" + ");";
	private static final String DATABASE_SELECT_ALL = "select * from "
			+ DATABASE_TABLE;
	private static final String DATABASE_SELECT_CODENAME = "select "
			+ DBHelper_Stamp.KEY_CODENAME + " from " + DATABASE_TABLE;
	private static final String DATABASE_SELECT_WHERE = DATABASE_SELECT_ALL
			+ " where ";
	
	// 테이블 키값 
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CODENAME = "codeName";
	public static final String KEY_MILISECOND = "miliSecond";

	private final Context mContext;

	// DB 접근을 위한 핸들러
	private DatabaseHelper mDBHelper = null;
	private SQLiteDatabase mDB = null;
	private Cursor mCursor = null;

	/**
	 * Static, so it needs no outer instance; on a version change it drops and recreates the table,
	 * losing every stored stamp.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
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
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}

	// 생성자
	public DBHelper_Stamp(Context context)
	{
		// DB 핸들러를 위한 컨텍스트 값
		mContext = context;
	}

	// database 접근하기 위한 메서드
	public DBHelper_Stamp openRead() throws SQLException
	{
		// Replaces any earlier handle, so each open needs its matching close.
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getReadableDatabase();
		return this;
	}

	public void closeRead()
	{
		mDB.close();
		mDBHelper.close();
	}

	public DBHelper_Stamp openWrite() throws SQLException
	{
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getWritableDatabase();
		// Writes stay uncommitted until closeWrite.
		mDB.beginTransaction();
		return this;
	}

	public void closeWrite()
	{
		// Marking success before endTransaction is what commits the writes; skipping it rolls them
		// back.
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		mDB.close();
		mDBHelper.close();
	}

	public DBHelper_Stamp openUpdate() throws SQLException
	{
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void closeUpdate()
	{
		mDB.close();
		mDBHelper.close();
	}

	public boolean isOpen()
	{
		// With no prior open, this opens a writable database and begins a transaction that
		// closeWrite can later end.
		if (mDB == null)
		{
			mDBHelper = new DatabaseHelper(mContext);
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
	public boolean setStamp(String codeName, String miliSecond)
	{
		// A null or blank code name returns false without touching the database.
		if (codeName == null || codeName.trim().isEmpty())
		{
			return false;
		}

		// 값 비교해서 존재 하는 값이면
		if (isExist(codeName))
		{
			ContentValues values = new ContentValues();
			values.put(KEY_CODENAME, codeName);
			values.put(KEY_MILISECOND, miliSecond);

			return mDB.update(getTable(), values, KEY_CODENAME + "=?",
					new String[] { codeName }) > -1;
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put(KEY_CODENAME, codeName);
			values.put(KEY_MILISECOND, miliSecond);

			// -1 means the insert failed, so only then is false returned.
			return mDB.insert(getTable(), null, values) > -1;
		}
	}

	// 키값에 따른 value 검색
	public Intent getStamp(String codeName)
	{
		if (codeName == null || codeName.trim().isEmpty())
		{
			return null;
		}

		Intent intent = new Intent();

		mCursor = mDB.query(getTable(), null, KEY_CODENAME + "=?",
				new String[] { codeName }, null, null, null);
		// Only the first match is read, and the row id is not copied; with no match the Intent
		// comes back empty rather than null.
		if (mCursor.moveToNext())
		{
			String code = mCursor.getString(mCursor
					.getColumnIndex(KEY_CODENAME));
			String miliSecond = mCursor.getString(mCursor
					.getColumnIndex(KEY_MILISECOND));

			intent.putExtra(KEY_CODENAME, code);
			intent.putExtra(KEY_MILISECOND, miliSecond);
		}

		if (mCursor != null)
		{
			mCursor.close();
		}

		return intent;
	}

	// 테이블 정보 개수
	public int getStampCount()
	{
		// Selects every row only to count it, e.g. three stored stamps give 3; the cursor is
		// closed before returning.
		mCursor = selectStamp();

		int count = mCursor.getCount();
		if (mCursor != null)
		{
			mCursor.close();
		}
		return count;
	}

	// 테이블 정보 삭제
	public void dropStamp()
	{
		mDB.execSQL("DROP TABLE IF EXISTS " + getTable());
		createTable();
	}

	// row id에 따른 정보 삭제
	public boolean deleteStamp(long rowId)
	{
		// rowId is a long written straight into the clause, e.g. "_id=7"; true means at least one
		// row was deleted.
		return mDB.delete(getTable(), KEY_ROWID + "=" + rowId, null) > 0;
	}

	// 테이블 value중 모든정보 검색
	public Cursor selectStamp()
	{
		return mDB.rawQuery(getTableSelectAll(), null);
	}

	public Cursor selectStampCodeName()
	{
		return mDB.rawQuery(getTableSelectCodeName(), null);
	}

	// 키값 -> 위치값으로 value검색
	public Cursor selectStampByRowId(long rowId)
	{
		// Unlike the post-script helper, the id is compared unquoted.
		return mDB.rawQuery(getTableSelectWhere() + KEY_ROWID + "=" + rowId,
				null);
	}

	// 테이블 값 확인을 위한 메서드
	public boolean isExist(String codeName)
	{
		mCursor = mDB.rawQuery(getTableSelectWhere() + KEY_CODENAME + "=?",
				new String[] { String.valueOf(codeName) });
		// The count is taken before close, since the cursor cannot be read afterwards.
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
			// The last matching row's id is the one kept.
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

		// No match leaves code null and yields 0, which no autoincrement row uses.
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
		// Executes caller SQL unchanged within any open transaction.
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
		// The caller must close this cursor; a later isExist, getStamp or getStampCount call
		// reassigns mCursor without closing it.
		mCursor = mDB.rawQuery(query, null);
		return mCursor;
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

	public String getTableSelectCodeName()
	{
		return DATABASE_SELECT_CODENAME;
	}

	public String getTableSelectWhere()
	{
		return DATABASE_SELECT_WHERE;
	}
}

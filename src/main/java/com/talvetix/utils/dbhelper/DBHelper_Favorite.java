/*
 * Stores a Bundle for each code name in its own SQLite file by serializing the Bundle through a
 * Parcel into a blob column. The connection lifecycle works like the other helpers: call openRead,
 * openWrite or openUpdate, do the work on mDB, then call the matching close. setFavorite upserts
 * by code name. getFavorite reads the row back, decodes the blob into a Bundle and packs both
 * values into an Intent's extras. Table name and SQL prefixes are reached through getter methods
 * rather than the constants directly.
 */
package com.talvetix.utils.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;

public class DBHelper_Favorite {
    
    public static final String KEY_ROWID 			= "_id";					//0  primary key
    public static final String KEY_CODENAME 		= "codeName";				//1
    public static final String KEY_BUNDLE 			= "bundle";					//2

    private static final String DATABASE_NAME = "DB_Favorite.sqlite";
    private static final String DATABASE_TABLE = "tb_favorite";
    private static final int DATABASE_VERSION = 1;

    /**
     * codeName has no unique constraint; setFavorite keeps one row per code name by checking
     * isExist first.
     */
    private static final String		DATABASE_CREATE = "create table tb_favorite "
			  			+"(_id integer primary key autoincrement, codeName text, bundle blob);";
    private static final String DATABASE_SELECT_ALL = "select * from tb_favorite";
    private static final String DATABASE_SELECT_CODENAME = "select codeName from tb_favorite";
    private static final String DATABASE_SELECT_WHERE = "select * from tb_favorite where ";
    
    private final Context mContext;
    private DatabaseHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;
    
    /**
     * Shared by getFavorite, isExist, isExistID and do_raw_query, so each of these calls
     * overwrites the cursor stored by the previous one.
     */
    private Cursor mCursor = null;
    
    /**
     * onUpgrade drops the table, so raising DATABASE_VERSION discards every stored favorite.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
        
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			
			onCreate(db);
        }
    }

    public DBHelper_Favorite(Context context) {
        this.mContext = context;
    }
    
    public DBHelper_Favorite openRead() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getReadableDatabase();

        return this;
    }
    
    public void closeRead() {
    	mDB.close();
        mDBHelper.close();
    }
    
    /**
     * The transaction begun here is always committed by closeWrite, since closeWrite marks it
     * successful before ending it.
     */
    public DBHelper_Favorite openWrite() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getWritableDatabase();

        mDB.beginTransaction();
        
        return this;
    }
    
    public void closeWrite() {
    	mDB.setTransactionSuccessful();
    	mDB.endTransaction();
    	
    	mDB.close();
        mDBHelper.close();
    }

    public DBHelper_Favorite openUpdate() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getWritableDatabase();

        return this;
    }
    
    public void closeUpdate() {
    	mDB.close();
        mDBHelper.close();
    }

    /**
     * With no connection yet, this opens a writable one and begins a transaction, which only
     * closeWrite ends.
     */
    public boolean isOpen(){
    	if(mDB == null){
    		mDBHelper = new DatabaseHelper(mContext);
    		mDB = mDBHelper.getWritableDatabase();
            mDB.beginTransaction();    		
    	}
    	
    	return mDB.isOpen();
    }
    
    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so it throws SQLException if the table is already
     * there; dropStamp calls it right after the drop.
     */
    public void createTable(){
    	mDB.execSQL(DATABASE_CREATE);
    }
    
	/**
	 * A blank code name returns false; a null bundle reaches convertBundleToByte and throws
	 * NullPointerException there.
	 */
	public boolean setFavorite(String codeName, Bundle bundle){
		if(codeName == null || codeName.trim().isEmpty())
			return false;
		
		boolean state = false;

		if(isExist(codeName)){
			ContentValues args_update = new ContentValues();
			
			byte[] bundle_byte = convertBundleToByte(bundle);
			args_update.put(KEY_CODENAME, codeName);
			args_update.put(KEY_BUNDLE, bundle_byte);
			
			// update returns the affected row count, never -1, so this branch yields true whenever
			// it completes.
			int _id = mDB.update(getTable(), args_update, "codeName=?", new String[]{codeName});
			
			if(_id > -1)
				state = true;
			else
				state = false;
		}else{
			ContentValues args_insert = new ContentValues();
			
			byte[] bundle_byte = convertBundleToByte(bundle);
			args_insert.put(KEY_CODENAME, codeName);
			args_insert.put(KEY_BUNDLE, bundle_byte);
			
			long id = mDB.insert(getTable(), null, args_insert);
			
			if(id > -1L)
				state = true;
			else
				state = false;
		}
		
		return state;
	}
	
	/**
	 * For a non-blank code name the result is never null: with no matching row it is an Intent
	 * with no extras, so callers tell hits apart by checking for the "codeName" extra.
	 */
	public Intent getFavorite(String codeName) {
    	if(codeName == null || codeName.trim().isEmpty()){
    		return null;
    	}

    	Intent favoriteIntent = new Intent();
    	
    	mCursor = mDB.query(getTable(), null, KEY_CODENAME + "=?", new String[]{codeName}, null, null, null);
    	
    	if(mCursor.moveToNext()){
    		String _codeName = mCursor.getString(mCursor.getColumnIndex(KEY_CODENAME));
    		byte[] bundleBytes = mCursor.getBlob(mCursor.getColumnIndex(KEY_BUNDLE));
    		Bundle bundle = convertByteToBundle(bundleBytes);
    		
    		// Extra keys are the literal strings "codeName" and "bundle", which readers of the
    		// Intent must use.
    		favoriteIntent.putExtra("codeName", _codeName);
    		favoriteIntent.putExtra("bundle", bundle);
    	}
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return favoriteIntent;
    }
    
    public void dropStamp(){
    	mDB.execSQL("DROP TABLE IF EXISTS " + getTable());
    	createTable();
    }
    
    /**
     * A null code name becomes the text "null" through String.valueOf; true only if at least one
     * row was deleted.
     */
    public boolean deleteFavorite(String codeName) {
        return mDB.delete(getTable(), KEY_CODENAME + "=?", new String[]{String.valueOf(codeName)}) > 0;
    }

    public Cursor selectFavorite() {
        return mDB.rawQuery(getTableSelectAll(), null);
    }
    
    public Cursor selectFavoriteCodeName() {
        return mDB.rawQuery(getTableSelectCodeName(), null);
    }
    
    public Cursor selectFavoriteByRowId(long _id) {
        // The numeric row id is concatenated onto the "where " prefix.
        return mDB.rawQuery(getTableSelectWhere() + KEY_ROWID + "=" + _id, null);
    }
    
    /**
     * Counts rows for the code name; the cursor is closed before returning, so the count is read
     * first.
     */
    public boolean isExist(String codeName){
    	mCursor = mDB.rawQuery(getTableSelectWhere() + KEY_CODENAME + "=?", new String[]{String.valueOf(codeName)});
    	
    	int count_codeName = mCursor.getCount();
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return count_codeName > 0;
    }

    /**
     * Keeps the id of the last matching row, or returns 0 when none match, since AUTOINCREMENT ids
     * start at 1.
     */
    public int isExistID(String codeName){
    	mCursor = mDB.rawQuery(getTableSelectWhere() + KEY_CODENAME + "=?", new String[]{String.valueOf(codeName)});
    	
    	int _id = 0;
    	String _codeName = null;
    	
        if (mCursor != null) {
            while(mCursor.moveToNext()){
            	_id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
            	_codeName = mCursor.getString(mCursor.getColumnIndex(KEY_CODENAME));
            }
        }
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return _codeName != null? _id : 0;
    }
    
	/**
	 * The raw helpers run the given SQL unchanged on the current connection; the four execSQL
	 * variants behave identically.
	 */
	public void do_raw_insert_query(String sql_query){
		mDB.execSQL(sql_query);
	}
    
	public void do_raw_delete_query(String sql_query){
		mDB.execSQL(sql_query);
	}
	
	public void do_raw_update_query(String sql_query){ 
		mDB.execSQL(sql_query); 
	}
	
	public void insert_parsing_result(String sql_query){ 
		mDB.execSQL(sql_query);
	}
	
	public Cursor do_raw_query(String sql_query){
		mCursor = mDB.rawQuery(sql_query, null);
		
		return mCursor;
	}
	
	/**
	 * Inverse of convertBundleToByte: the bytes are loaded into a pooled Parcel, and a null array
	 * throws NullPointerException at byteArray.length.
	 */
	public Bundle convertByteToBundle(byte[] byteArray) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(byteArray, 0, byteArray.length);
		// Rewinds to the start so readBundle reads from the first byte of the loaded data.
		parcel.setDataPosition(0);
		Bundle bundle = parcel.readBundle();
		// recycle returns the Parcel to the pool, so it must not be used after this line.
		parcel.recycle();

		return bundle;
	}
	
	public byte[] convertBundleToByte(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		// writeToParcel writes the same layout that Parcel.readBundle reads, which is what lets
		// convertByteToBundle restore it.
		bundle.writeToParcel(parcel, 0);
		byte[] byteArray = parcel.marshall();
		parcel.recycle();

		return byteArray;
	}
	
	public String getTable(){
		return DATABASE_TABLE;
	}
	
	public String getTableSelectAll(){
		return DATABASE_SELECT_ALL;
	}

	public String getTableSelectCodeName(){
		return DATABASE_SELECT_CODENAME;
	}
	
	/**
	 * The prefix ends in "where ", so callers append a column and condition directly, e.g.
	 * "codeName=?".
	 */
	public String getTableSelectWhere(){
		return DATABASE_SELECT_WHERE;
	}
}

/*
 * Keeps place records in their own SQLite file: type, content id, title, address, two map
 * coordinates, image URL and six extra text columns. As with the other helpers, a caller opens
 * with openRead, openWrite or openUpdate, runs queries on mDB, then calls the matching close. Rows
 * are added and updated by column values and looked up by content id, type or both. isFavorite
 * differs from the rest because it opens and closes its own read connection. onUpgrade is empty,
 * so raising the version keeps the existing table and data.
 */
package com.talvetix.utils.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_NearBy {
	/**
	 * Column names are private; the position comments follow the column order in DATABASE_CREATE,
	 * which matters for index-based reads of select * cursors.
	 */
	private static final String KEY_ROWID 			= "_id";					//pos 0  primary key
	private static final String KEY_TYPE	 		= "type";					//pos 1
	private static final String KEY_CONTENT_ID 		= "content_id";				//pos 2
	private static final String KEY_TITLE	 		= "title";					//pos 3
	private static final String KEY_ADDRESS	 		= "address";				//pos 4
	/**
	 * Both map columns are text, so coordinates are stored exactly as the caller passes them, with
	 * no numeric check.
	 */
	private static final String KEY_MAP_Y	 		= "map_y";					//pos 5
	private static final String KEY_MAP_X	 		= "map_x";					//pos 6
	private static final String KEY_IMAGE_URL	 	= "image_url";				//pos 7
	/**
	 * None of the methods here writes the extra_a to extra_f columns; they change only through the
	 * raw-SQL helpers and otherwise stay null.
	 */
	private static final String KEY_EXTRA_A	 		= "extra_a";				//pos 8
	private static final String KEY_EXTRA_B	 		= "extra_b";				//pos 9
	private static final String KEY_EXTRA_C	 		= "extra_c";				//pos 10
	private static final String KEY_EXTRA_D	 		= "extra_d";				//pos 11
	private static final String KEY_EXTRA_E	 		= "extra_e";				//pos 12
	private static final String KEY_EXTRA_F	 		= "extra_f";				//pos 13

	private static final String DATABASE_NAME = "DB_NearBy.sqlite";
    private static final String DATABASE_TABLE = "tb_nearby";
    private static final int DATABASE_VERSION = 1;

    private static final String		DATABASE_CREATE = "create table tb_nearby "
			  					+"(_id integer primary key autoincrement, type text, content_id text, title text, "
			  					+"address text, map_y text, map_x text, image_url text, extra_a text, "
			  					+"extra_b text, extra_c text, extra_d text, extra_e text, extra_f text);";
    private static final String DATABASE_SELECT_ALL = "select * from tb_nearby";
    private static final String DATABASE_SELECT_CONTENT_ID = "select content_id from tb_nearby";
    private static final String DATABASE_SELECT_WHERE = "select * from tb_nearby where ";
    
    private final Context mContext;
    private DatabaseHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;
    
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
        
        /**
         * Empty on purpose: a version bump leaves the table and its rows unchanged.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DBHelper_NearBy(Context _context) {
        this.mContext = _context;
    }
    
    public DBHelper_NearBy openRead() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getReadableDatabase();

        return this;
    }
    
    public void closeRead() {
    	mDB.close();
        mDBHelper.close();
    }
    
    /**
     * Work between openWrite and closeWrite shares one transaction that closeWrite always commits.
     */
    public DBHelper_NearBy openWrite() throws SQLException {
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

    public DBHelper_NearBy openUpdate() throws SQLException {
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
     * Returns the new row id or -1 on failure. There is no duplicate check, so the same content id
     * can be inserted twice unless the caller first checks with checkFavorite or isFavorite.
     */
    public long insertFavorite(String type, String content_id, String title, String address, String map_y, String map_x, String image_url) {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_CONTENT_ID, content_id);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_ADDRESS, address);
        initialValues.put(KEY_MAP_Y, map_y);
        initialValues.put(KEY_MAP_X, map_x);
        initialValues.put(KEY_IMAGE_URL, image_url);
        
        return mDB.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Overwrites all seven columns of the row, storing NULL wherever null is passed; the row id is
     * concatenated into the WHERE clause, and the affected row count is returned as a long.
     */
    public long updateFavorite(long rowId, String type, String content_id, String title, String address, String map_y, String map_x, String image_url) {
    	ContentValues args_update = new ContentValues();
        
    	args_update.put(KEY_TYPE, type);
    	args_update.put(KEY_CONTENT_ID, content_id);
    	args_update.put(KEY_TITLE, title);
    	args_update.put(KEY_ADDRESS, address);
    	args_update.put(KEY_MAP_Y, map_y);
    	args_update.put(KEY_MAP_X, map_x);
    	args_update.put(KEY_IMAGE_URL, image_url);
        
        return mDB.update(DATABASE_TABLE, args_update, "_id = " + rowId, null);
    }
    
    public boolean deleteFavorite(long _id) {
        return mDB.delete(DATABASE_TABLE, KEY_ROWID + "=" + _id, null) > 0;
    }

    public Cursor selectFavorite() {
        return mDB.rawQuery(DATABASE_SELECT_ALL, null);
    }
    
    public Cursor selectFavoriteContentId() {
        return mDB.rawQuery(DATABASE_SELECT_CONTENT_ID, null);
    }
    
    /**
     * A null content id becomes the text "null" through String.valueOf.
     */
    public Cursor selectFavoriteByContentId(String content_id) {
        return mDB.rawQuery(DATABASE_SELECT_WHERE + KEY_CONTENT_ID + "=?", new String[]{String.valueOf(content_id)});
    }
    
    /**
     * Changes the image URL on every row with this content id and discards the affected row count.
     */
    public void updateImageUrlByContentId(String content_id, String image_url){
    	ContentValues args_update = new ContentValues();
        
    	args_update.put(KEY_IMAGE_URL, image_url);
    	
        mDB.update(DATABASE_TABLE, args_update, "content_id = ?", new String[]{String.valueOf(content_id)});
    }
    
    public Cursor selectFavoriteByType(String type) {
        return mDB.rawQuery(DATABASE_SELECT_WHERE + KEY_TYPE + "=?", new String[]{String.valueOf(type)});
    }
    
    /**
     * Opens its own read connection into mDB and closes it at the end. If another connection is
     * open, for example from openWrite, mDB is replaced by the new one and left pointing at a
     * closed database. Returns the id of the last matching row, or 0 when none match.
     */
    public int isFavorite(String content_id){
    	openRead();
    	Cursor checkCursor = selectFavoriteByContentId(content_id);
    	
        int _id = 0;
    	String _content_id = null;
    	
        if (checkCursor != null) {
            while(checkCursor.moveToNext()){
            	_id = checkCursor.getInt(checkCursor.getColumnIndex(KEY_ROWID));
            	_content_id = checkCursor.getString(checkCursor.getColumnIndex(KEY_CONTENT_ID));
            }
        }
    	
    	if(checkCursor != null)
    		checkCursor.close();

    	closeRead();
    	
    	return _content_id != null? _id : 0;
    }
    
    /**
     * Matches on type and content id together and needs a connection that is already open; true
     * when at least one row matches.
     */
    public boolean checkFavorite(String type, String content_id){
    	Cursor checkCursor = mDB.rawQuery(DATABASE_SELECT_WHERE + KEY_TYPE + "=?" + " AND " + KEY_CONTENT_ID + "=?", new String[]{String.valueOf(type), String.valueOf(content_id)});
    	
    	int count_content_id = checkCursor.getCount();
    	
    	if(checkCursor != null)
    		checkCursor.close();
    	
    	return count_content_id > 0;
    }
    
	/**
	 * The raw helpers run the given SQL as-is on the current connection. do_raw_query returns its
	 * cursor directly without storing it, so the caller must close it.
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
	
	public Cursor do_raw_query(String sql_query){
		return mDB.rawQuery(sql_query, null);
	}
	
	public void insert_parsing_result(String sql_query){ 
		mDB.execSQL(sql_query);
	}
}

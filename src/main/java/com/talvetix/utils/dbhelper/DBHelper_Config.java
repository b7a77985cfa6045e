/*
 * Keeps string settings as key/value rows in a local SQLite file with one table of id, key and
 * value. A caller first opens a connection with openRead, openWrite or openUpdate, then runs the
 * lookups and writes, then calls the matching close method. Every query goes through the mDB field
 * that the open methods set, so a call made before any open throws NullPointerException. setConfig
 * performs an upsert: it checks whether the key exists and then updates or inserts. The lookup
 * methods share the mCursor field.
 */
package com.talvetix.utils.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Config {

    /**
     * Column positions in the trailing comments match the order in DATABASE_CREATE, so rows from
     * selectConfig can also be read by index.
     */
    public static final String KEY_ROWID 			= "_id";					//0  primary key
    public static final String KEY_CONFIG_KEY 		= "key";					//1
    public static final String KEY_CONFIG_VALUE 	= "value";					//2
    
    private static final String DATABASE_NAME = "DB_Config.sqlite";
    private static final String DATABASE_TABLE = "tb_config";
    private static final int DATABASE_VERSION = 1;

    /**
     * The key column has no unique constraint, so there is one row per key only while writes go
     * through setConfig, which checks isExist before inserting.
     */
    private static final String		DATABASE_CREATE = "create table tb_config "
			  			+"(_id integer primary key autoincrement, key text, value text);";
    private static final String DATABASE_SELECT_ALL = "select * from tb_config";
    private static final String DATABASE_SELECT_KEY = "select key from tb_config";
    private static final String DATABASE_SELECT_WHERE = "select * from tb_config where ";
    
    private final Context mContext;
    private DatabaseHelper mDBHelper = null;
    private SQLiteDatabase mDB = null;
    
    /**
     * Shared by getConfig, isExist, isExistID and do_raw_query, so each of these calls replaces
     * the cursor the previous one stored.
     */
    private Cursor mCursor = null;
    
    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema yet; onUpgrade drops the table,
     * so raising DATABASE_VERSION discards every stored setting.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			
			onCreate(db);
        }
    }

    public DBHelper_Config(Context _context) {
        this.mContext = _context;
    }
    
    /**
     * Each open method builds a fresh helper and reassigns mDB, so the matching close method acts
     * on the connection opened last.
     */
    public DBHelper_Config openRead() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getReadableDatabase();

        return this;
    }
    
    public void closeRead() {
    	mDB.close();
        mDBHelper.close();
    }
    
    /**
     * Everything between openWrite and closeWrite runs in one transaction; closeWrite always marks
     * it successful, so this class has no path that rolls the work back.
     */
    public DBHelper_Config openWrite() throws SQLException {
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

    /**
     * Writable connection without a transaction, so each statement commits on its own.
     */
    public DBHelper_Config openUpdate() throws SQLException {
    	mDBHelper = new DatabaseHelper(mContext);
        mDB = mDBHelper.getWritableDatabase();

        return this;
    }
    
    public void closeUpdate() {
    	mDB.close();
        mDBHelper.close();
    }

    /**
     * With no connection yet, this opens a writable one and begins a transaction just as openWrite
     * does; only closeWrite ends that transaction.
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
	 * Returns false for a null or blank key or value, so a stored setting cannot be blanked
	 * through this method.
	 */
	public boolean setConfig(String key, String value){
		if(key == null || key.trim().isEmpty())
			return false;
		
		if(value == null || value.trim().isEmpty())
			return false;
		
		boolean state = false;

		if(isExist(key)){
			ContentValues args_update = new ContentValues();
			args_update.put(KEY_CONFIG_KEY, key);
			args_update.put(KEY_CONFIG_VALUE, value);
			
			// update returns the number of affected rows, never -1, so this branch reports true
			// whenever it returns normally.
			int _id = mDB.update(DATABASE_TABLE, args_update, "key=?", new String[]{key});
			
			if(_id > -1)
				state = true;
			else
				state = false;
		}else{
			ContentValues args_insert = new ContentValues();
			args_insert.put(KEY_CONFIG_KEY, key);
			args_insert.put(KEY_CONFIG_VALUE, value);
			
			// insert returns the new row id, or -1 when the insert fails.
			long id = mDB.insert(DATABASE_TABLE, null, args_insert);
			
			if(id > -1L)
				state = true;
			else
				state = false;
		}
		
		return state;
	}
	
    /**
     * Reads the first row that matches the key; null means the key is missing, and a stored blank
     * value is also turned into null.
     */
    public String getConfig(String key){
    	if(key == null || key.trim().equals(""))
    		return null;
    	
    	mCursor = mDB.query(DATABASE_TABLE, null, "key=?", new String[]{key}, null, null, null);
    	
    	String value = null;
    	
    	if(mCursor.moveToNext()){
    		value = mCursor.getString(mCursor.getColumnIndex(KEY_CONFIG_VALUE));
    	}
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return value != null && !value.trim().equals("")? value : null;
    }
    
    /**
     * Drops and recreates the table on the current connection, which erases every setting.
     */
    public void dropStamp(){
    	mDB.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
    	mDB.execSQL(DATABASE_CREATE);
    }
    
    /**
     * The numeric id is concatenated into the WHERE clause; true only when at least one row was
     * removed.
     */
    public boolean deleteConfig(long _id) {
        return mDB.delete(DATABASE_TABLE, KEY_ROWID + "=" + _id, null) > 0;
    }

    /**
     * The returned cursors belong to the caller, who has to close them before closing the
     * connection.
     */
    public Cursor selectConfig() {
        return mDB.rawQuery(DATABASE_SELECT_ALL, null);
    }

    public Cursor selectConfigKey() {
        return mDB.rawQuery(DATABASE_SELECT_KEY, null);
    }
    
    public Cursor selectConfigByRowId(long _id) {
        return mDB.rawQuery(DATABASE_SELECT_WHERE + KEY_ROWID + "=" + _id, null);
    }
    
    public boolean isExist(String key){
    	// String.valueOf turns a null key into the text "null", so a null key matches only a row
    	// whose key is literally "null".
    	mCursor = mDB.rawQuery("select * from tb_config where key=?", new String[]{String.valueOf(key)});
    	
    	int count_key = mCursor.getCount();
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return count_key > 0;
    }

    /**
     * Walks every matching row and keeps the id of the last one; it returns 0 when nothing
     * matches, which cannot be confused with a real id because AUTOINCREMENT ids start at 1.
     */
    public int isExistID(String key){
    	mCursor = mDB.rawQuery("select * from tb_config where key=?", new String[]{String.valueOf(key)});
    	
    	int _id = 0;
    	String _key = null;
    	
        if (mCursor != null) {
            while(mCursor.moveToNext()){
            	_id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
            	_key = mCursor.getString(mCursor.getColumnIndex(KEY_CONFIG_KEY));
            }
        }
    	
    	if(mCursor != null)
    		mCursor.close();
    	
    	return _key != null? _id : 0;
    }
    
	/**
	 * Each raw helper runs the given SQL unchanged on the current connection; execSQL suits
	 * statements that return no rows, and the four helpers behave identically.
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
		// The cursor is stored in mCursor and returned as well; a later lookup replaces the field,
		// and the caller keeps responsibility for closing the returned cursor.
		mCursor = mDB.rawQuery(sql_query, null);
		
		return mCursor;
	}
}

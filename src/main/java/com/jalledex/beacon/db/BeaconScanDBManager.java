/*
 * Opens or creates the app's SQLite database, rebuilding the file from scratch when it cannot be
 * opened, and then makes sure five tables exist. Each table has a static method that returns its
 * CREATE TABLE text, plus string constants naming the table and its columns. The open database is
 * held in one field that getDatabase and close share; after close that field stays null.
 */
package com.jalledex.beacon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalledex.beacon.util.MyLogger;

import java.io.File;

public class BeaconScanDBManager {
    /**
     * The file sits in the app's database directory, as given by Context.getDatabasePath; renaming
     * it starts a new empty database and leaves the old file on disk.
     */
    private static final String DB_FILE = "BeaconCollect.sqlite";

    private SQLiteDatabase database = null;

    public BeaconScanDBManager(Context context, String strApplicationToken) {
        File file = context.getDatabasePath(DB_FILE);
        // mkdirs creates the databases directory when it is absent so openOrCreateDatabase can
        // create the file there; it returns false without throwing when the directory already
        // exists.
        File pathFile = new File(file.getParent());
        pathFile.mkdirs();

        try {
            // The field is still null at this point, so close only calls
            // SQLiteDatabase.releaseMemory.
            close();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (Exception e) {
            // Unreadable database file: drop it and start over
            MyLogger.print(e);
            // Deleting the file discards every stored row; if the second open also fails, its
            // exception leaves the constructor uncaught.
            file.delete();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        }

        // Runs on every construction; IF NOT EXISTS turns the statements into no-ops for tables
        // already present.
        CreateTables();
    }

    /**
     * Runs all five CREATE statements in one transaction: setTransactionSuccessful is reached only
     * when every statement succeeds, so endTransaction either commits them all or rolls them all
     * back. Failures are logged, not thrown, so the caller cannot tell that it failed.
     */
    public void CreateTables() {
        try {
            database.beginTransaction();

            String strQuery = BeaconScanDBManager.getCreateInfoSchema();
            database.execSQL(strQuery);

            strQuery = getCreateScanSchema();
            database.execSQL(strQuery);

            strQuery = getCreateDataSchema();
            database.execSQL(strQuery);

            strQuery = getCreatePastScanSchema();
            database.execSQL(strQuery);

            strQuery = getCreateUUIDListSchema();
            database.execSQL(strQuery);

            String strPragma = "PRAGMA cache_size=5000";
            Cursor cursor = null;
            // The returned cursor is closed at once because no rows are read from it.
            cursor = database.rawQuery(strPragma, null);
            cursor.close();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            MyLogger.print(e);
        }
        database.endTransaction();
    }

    /**
     * Returns null after close() has run.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Can be called more than once, because the null check skips an already closed database;
     * clearing the field makes getDatabase return null afterwards.
     */
    public void close() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }
        SQLiteDatabase.releaseMemory();
    }

    // CREATE TABLE Schemas
    public static final String INFO_TBL_NAME = "BEACON_INFO";
    /**
     * The schema strings below spell the column names out literally, so renaming one of these
     * constants does not rename the column.
     */
    public static final String COMPANY_ID = "COMPANY_ID";
    public static final String TX_POWER_LEVEL = "TX_POWER_LEVEL";
    public static final String SERVICE_DATA_MODEL = "SERVICE_DATA_MODEL";
    public static final String SERVICE_DATA_PRODUCT = "SERVICE_DATA_PRODUCT";
    public static final String ADVERTISING_PERIOD = "ADVERTISING_PERIOD";
    public static final String SCAN_RECORD = "SCAN_RECORD";

    /**
     * MAC_ADDRESS is the primary key, so BEACON_INFO holds one row per address, and SCAN_RECORD
     * must not be null. The tabs are just whitespace to SQLite. Because of IF NOT EXISTS, editing
     * the columns here does not change a table that already exists on the device.
     */
    public static String getCreateInfoSchema() {
        return new StringBuffer()
                .append("\tCREATE TABLE IF NOT EXISTS BEACON_INFO (\t\t\t\t\t\t")
                .append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t")
                .append("\t\tCOMPANY_ID INTEGER,\t")
                .append("\t\tUUID TEXT,\t\t\t\t")
                .append("\t\tMAJOR INTEGER,\t\t\t\t")
                .append("\t\tMINOR INTEGER,\t\t\t\t")
                .append("\t\tRSSIAt1M INTEGER,\t\t\t\t")
                .append("\t\tTX_POWER_LEVEL INTEGER,\t\t\t\t")
                .append("\t\tNAME TEXT,\t")
                .append("\t\tSERVICE_DATA_MODEL TEXT,\t\t\t\t")
                .append("\t\tSERVICE_DATA_PRODUCT TEXT,\t\t\t\t")
                .append("\t\tADVERTISING_PERIOD INTEGER,\t\t\t\t")
                .append("\t\tSERVICE_DATA_BATTERY INTEGER,\t\t\t\t")
                .append("\t\tDEVICE_STATUS INTEGER,\t\t\t\t")
                .append("\t\tSCAN_RECORD BLOB NOT NULL\t\t\t\t")
                .append("\t);\t\t\t\t\t\t\t\t\t\t\t\t")
                .toString();
    }


    public static final String SCAN_TBL_NAME = "BEACON_SCAN";
    public static final String IDX = "IDX";
    public static final String DISTANCE = "DISTANCE";
    public static final String MOVING_AVG_DISTANCE = "MOVING_AVG_DISTANCE";
    public static final String REFRESH_TIME = "REFRESH_TIME";

    /**
     * BEACON_SCAN allows many rows per MAC_ADDRESS, each with its own auto-incremented IDX;
     * RSSI_POWER and REFRESH_TIME are required, and REFRESH_TIME is stored as text.
     */
    public static String getCreateScanSchema() {
        return new StringBuffer()
                .append("\tCREATE TABLE IF NOT EXISTS BEACON_SCAN (\t\t\t\t\t\t")
                .append("\t\tIDX INTEGER PRIMARY KEY AUTOINCREMENT,\t")
                .append("\t\tMAC_ADDRESS TEXT NOT NULL,\t")
                .append("\t\tRSSI_POWER INTEGER NOT NULL,\t\t\t\t")
                .append("\t\tDISTANCE INTEGER,\t\t\t\t")
                .append("\t\tREFRESH_TIME TEXT NOT NULL\t\t\t")
                .append("\t);\t\t\t\t\t\t\t\t\t\t\t\t")
                .toString();
    }

    public static final String DATA_TBL_NAME = "DATA";
    public static final String DATA_SERIAL = "SERIAL_NUMBER";
    public static final String DATA_PW = "PASSWORD";
    public static final String DATA_ACT_CODE = "ACTIVATION_CODE";
    public static final String DATA_YN = "CERT_YN";
    public static final String DATA_DATE = "REGISTER_DATE";

    /**
     * DATA keeps one row per MAC_ADDRESS, and every column in it is text.
     */
    public static String getCreateDataSchema() {
        return new StringBuffer()
                .append("\tCREATE TABLE IF NOT EXISTS DATA (\t\t\t\t\t\t")
                .append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t")
                .append("\t\tUUID TEXT,\t")
                .append("\t\tSERIAL_NUMBER TEXT,\t\t\t\t")
                .append("\t\tPASSWORD TEXT,\t\t\t\t")
                .append("\t\tACTIVATION_CODE TEXT,\t\t\t\t")
                .append("\t\tCERT_YN TEXT,\t\t\t\t")
                .append("\t\tREGISTER_DATE TEXT\t\t\t\t")
                .append("\t);\t\t\t\t\t\t\t\t\t\t\t\t")
                .toString();
    }

    public static final String PAST_TBL_NAME = "PAST";
    public static final String AVG_DISTANCE = "AVG_DISTANCE";
    public static final String PAST_TURN_NUMBER = "PAST_TURN_NUMBER";

    /**
     * PAST rows are keyed by an auto-incremented IDX, and none of their columns is required.
     */
    public static String getCreatePastScanSchema() {
        return new StringBuffer()
                .append("\tCREATE TABLE IF NOT EXISTS PAST (\t\t\t\t\t\t")
                .append("\t\tIDX INTEGER PRIMARY KEY AUTOINCREMENT,\t")
                .append("\t\tMAC_ADDRESS TEXT,\t")
                .append("\t\tRSSI_POWER INTEGER,\t\t\t\t")
                .append("\t\tAVG_DISTANCE INTEGER,\t\t\t\t")
                .append("\t\tPAST_TURN_NUMBER INTEGER\t\t\t\t")
                .append("\t);\t\t\t\t\t\t\t\t\t\t\t\t")
                .toString();
    }


    public static final String UUID_LIST_TBL_NAME = "UUID_LIST";
    public static final String UUID_LIST_UUID = "UUID_LIST_UUID";

    /**
     * UUID_LIST_UUID is the primary key, so each UUID string can be stored only once.
     */
    public static String getCreateUUIDListSchema() {
        return new StringBuffer()
                .append("\tCREATE TABLE IF NOT EXISTS UUID_LIST (\t\t\t\t\t\t")
                .append("\t\tUUID_LIST_UUID TEXT PRIMARY KEY")
                .append("\t);\t\t\t\t\t\t\t\t\t\t\t\t")
                .toString();
    }
}

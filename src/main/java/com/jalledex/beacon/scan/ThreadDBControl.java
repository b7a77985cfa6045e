/*
 * Worker thread that, once per search period, moves buffered scans from its ListenerDBControl into
 * a SQLite database and sends back a query result. A nested thread opens the database in parallel.
 * The main loop joins it before first use, deletes old rows, inserts the new scans, runs the query
 * chosen by nGetMethod and calls onDeviceScanned. Errors go to onDeviceScanError while the thread
 * is started, and the database is released when the loop ends.
 */
package com.jalledex.beacon.scan;

import android.content.ContentValues;
import android.content.Context;

import com.jalledex.beacon.db.BeaconScanSQLiteManager;
import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.ThreadBase;
import com.jalledex.beacon.util.Util;

import java.util.ArrayList;

public class ThreadDBControl extends ThreadBase {

    private Context mContext = null;
    private BeaconScanSQLiteManager manager = null;
    private ThreadInitSQLite threadInitSQLite = null;
    private ListenerDBControl listenerDBControl = null;
    
    private int nRSSILevel = -120;
    private int nSearchTime = 2000;
    private int nCheckTime = 3;
    private int nGetMethod = 0;
    private String[] namePrefixes = null;
    private int nParam = 0;
    
    /**
     * Cycle start time, used only for logged timings.
     */
    private long nStartTime = 0L;
    
    public ThreadDBControl(Context context, ListenerDBControl listener, int nRSSI, int nSearchTime, int nCheckTime, String[] namePrefixes, int nGetMethod, int nParam) {
        super("ThreadDBControl");
        
        mContext = context;
        listenerDBControl = listener;
        
        setRSSILevel(nRSSI);
        setSearchTime(nSearchTime);
        setCheckTime(nCheckTime);
        setGetMethod(nGetMethod);
        setParameter(nParam);
        this.namePrefixes = namePrefixes;
        
        // Created here but started at the beginning of run().
        threadInitSQLite = new ThreadInitSQLite();
    }
    
    public void setRSSILevel(int nRSSI) {
        nRSSILevel = nRSSI;
    }
    
    public void setSearchTime(int nSearchTime) {
        this.nSearchTime = nSearchTime;
    }
    
    public void setCheckTime(int nCheckTime) {
        this.nCheckTime = nCheckTime;
    }
    
    public void setGetMethod(int nGetMethod) {
        this.nGetMethod = nGetMethod;
    }
    
    public void setParameter(int nParam) {
        this.nParam = nParam;
    }
    
    public void setNamePrefixes(String[] namePrefixes) {
        this.namePrefixes = namePrefixes;
    }
    
    @Override
    public void run() {
        super.run();
        
        // Kept in a local because the init thread nulls threadInitSQLite when it finishes, so
        // later joins still have a reference.
        final ThreadInitSQLite init = threadInitSQLite;
        try {
            init.StartThread();
            
            long counter = 0L;
            while (started) {
                nStartTime = System.currentTimeMillis();
                synchronized (this) {
                    // Waits one search period, during which scans pile up in the manager's buffer.
                    wait(nSearchTime);
                }

                // Waits for database setup; after the first cycle this returns at once. The join
                // also makes the manager written by the init thread visible here.
                init.join();
                // A null manager means setup failed.
                if (manager == null) throw new Exception("Can't initialize sqlite db manager");
                
                MyLogger.printLog(null, "[ThreadDBControl][run] search time[" + (System.currentTimeMillis() - nStartTime) 
                            + "] nSearchTime[" + nSearchTime + "]");
                // Counts cycles only in mode 2, where the count goes to getMovingAverageList.
                if (nGetMethod == 2) ++counter;
                
                int time = nCheckTime;
                // Mode 3 passes 0 instead of nCheckTime to DeleteOldData.
                if (nGetMethod == 3) time = 0;
                if (!manager.DeleteOldData(time)) throw new Exception("Can't delete old db data");
                ArrayList<ItemDevice> mArray = listenerDBControl.getScannedDevice();
                if (mArray != null) {
                    // getScannedDevice already returns a fresh list, so clearing it after copying
                    // leaves the manager's buffer untouched.
                    ArrayList<ItemDevice> mArrayCopy = new ArrayList<ItemDevice>(mArray);
                    mArray.clear();
                    MyLogger.printLog(null, "[ThreadDBControl][run] sqlite insert.");
                    if (!manager.InsertScanData(mArrayCopy)) throw new Exception("Can't insert scan data");
                }
                
                ArrayList<ContentValues> mArrayScan = null;
                switch (nGetMethod) {
                    case 1 :
                        mArrayScan = manager.getLatestList(nRSSILevel, namePrefixes);
                        break;
                        
                    case 2 :
                        mArrayScan = manager.getMovingAverageList(nRSSILevel, counter, nParam, namePrefixes);
                        break;
                        
                    case 3 :
                        mArrayScan = manager.getAllScanList(nRSSILevel, namePrefixes);
                        break;
                        
                    default :
                        mArrayScan = manager.getAverageList(nRSSILevel, namePrefixes);
                }
                if (listenerDBControl != null) {
                    MyLogger.printLog(null, "[ThreadDBControl][run] total time[" + (System.currentTimeMillis() - nStartTime) 
                            + "]");
                    listenerDBControl.onDeviceScanned(mArrayScan);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt, for example from the init thread after a setup failure, ends the loop
            // without a second report.
            MyLogger.print(e);
        } catch (Exception e) {
            MyLogger.print(e);
            // Reported only while the inherited started flag is still set.
            if (started && listenerDBControl != null) listenerDBControl.onDeviceScanError(e);
        } finally {
            try {
                // Waits for the init thread so the manager is not released while it is still being
                // built.
                init.join();
            } catch (InterruptedException e) {
                MyLogger.print(e);
            }
            releaseThread();
        }
    }

    @Override
    public void StopThread() {
        // The init thread and the database manager are told to stop before the base class stop;
        // the release itself happens in run()'s finally block.
        if (threadInitSQLite != null) threadInitSQLite.StopThread();
        if (manager != null) manager.Stop();
        
        super.StopThread();
    }
    
    private void releaseThread() {
        MyLogger.printLog(null, "[BeaconScanManager][releaseScan]");
        
        if (threadInitSQLite != null) {
            threadInitSQLite.StopThread();
            threadInitSQLite = null;
        }
        
        if (manager != null) {
            manager.Release();
            manager = null;
        }
    }
    
    /**
     * Runs on its own thread so the database opens while the first search period elapses.
     */
    private class ThreadInitSQLite extends ThreadBase {
        
        public ThreadInitSQLite() {
            super("ThreadInitSQLite");
        }

        
        @Override
        public void run() {
            super.run();
            
            try {
                // The database is named by Util.getDeviceId.
                String dbName = Util.getDeviceId(mContext);
                manager = new BeaconScanSQLiteManager(mContext, dbName);
                // The past table is initialized before the scan table, and either failure aborts
                // setup.
                if (!manager.InitializePastTable()) throw new Exception("Can't initialize past db");
                if (!manager.InitializeScanTable()) throw new Exception("Can't initialize scan db");
            } catch (Exception e) {
                MyLogger.print(e);
                if (started && listenerDBControl != null) listenerDBControl.onDeviceScanError(e);
                
                // Interrupting the outer thread ends its wait early with InterruptedException,
                // which it only logs, so the failure is reported once.
                ThreadDBControl.this.interrupt();
            } finally {
                // Clearing the field lets releaseThread skip an init thread that has already
                // finished.
                threadInitSQLite = null;
            }
        }

        @Override
        public void StopThread() {
            if (manager != null) manager.Stop();
            super.StopThread();
        }
        
        
    }
    
}

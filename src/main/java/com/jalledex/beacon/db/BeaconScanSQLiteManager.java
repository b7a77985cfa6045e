package com.jalledex.beacon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalledex.beacon.scan.ItemDevice;
import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * BEACON 정보 데이터베이스 관리 클래스
 */
public class BeaconScanSQLiteManager
{
	/**
	 * BEACON 정보를 가지는 Database Manager
	 */
	private BeaconScanDBManager m_dbAdapter;
	
	/**
	 * SQLite Database
	 */
	private SQLiteDatabase m_sqLiteDatabase;
	
	/**
	 * 사용자가 Cancel 요청했는지 나타내는 변수 
	 */
	private boolean m_bRun;
	
	/**
	 * 생성자
	 * @param context Context
	 * @param strDBName DataBase 이름
	 */
	public BeaconScanSQLiteManager(Context context, String strDBName)
	{
		m_dbAdapter         = null;
		m_sqLiteDatabase    = null;
		m_bRun				= true;
		
		// Every method works on this one database handle. Each opens its own transaction, logs any
		// exception and reports failure as false or null.
		m_dbAdapter = new BeaconScanDBManager(context, strDBName);
		m_sqLiteDatabase = m_dbAdapter.getDatabase();
	}
	
	/**
	 * 현재 실행중인 작업을 취소 한다.
	 */
	public void Stop()
	{
		// No method here sets m_bRun back to true. After Stop every call returns false or null for
		// the life of this object, and a loop in progress throws and rolls back at its next check.
		m_bRun = false;
	}
	
	/**
	 * Database Adapter를 해제한다.
	 */
	public void Release()
	{
		MyLogger.printLog(null, "[SQLiteManager][Release]");
		
		// The database is closed before the adapter. Both fields are nulled so later calls fail
		// their null checks and return false or null.
		if( m_sqLiteDatabase != null )
		{
			if( m_sqLiteDatabase.isOpen() )
				m_sqLiteDatabase.close();
		
			m_sqLiteDatabase = null;
		}
		
		if( m_dbAdapter != null )
		{
			m_dbAdapter.close();
			m_dbAdapter = null;
		}
	}
	
	/**
	 * UUID 데이터 테이블을 초기화 한다.
	 * @return 성공하면 true
	 */
	public boolean InitializeUUIDTable()
	{
		// 리턴 후보값
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// UUID 테이블 삭제
			m_sqLiteDatabase.execSQL("DROP TABLE UUID_LIST");
			
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}		
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			// endTransaction runs first, so the re-creation below runs outside the transaction. It
			// happens even when the drop threw, for example because the table was missing. The
			// return value reflects only the drop.
			m_sqLiteDatabase.endTransaction();
			// UUID 테이블 재생성
			m_dbAdapter.CreateTables();
			
		}
	
		return bReturn;
	}
	
	/**
	 * BEACON 데이터 테이블을 초기화 한다.
	 * @return 성공하면 true
	 */
	public boolean InitializeBeaconDataTable()
	{
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// 사용자 등록 BEACON 테이블 삭제
			m_sqLiteDatabase.execSQL("DROP TABLE DATA");
			
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}		
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			// As in InitializeUUIDTable, re-creation runs outside the transaction and regardless
			// of whether the drop succeeded.
			m_sqLiteDatabase.endTransaction();
			// 사용자 등록 BEACON 테이블 재생성
			m_dbAdapter.CreateTables();
		}
	
		return bReturn;
	}
	
	/**
	 * 이동 평균 측정값(PAST) 테이블을 초기화 한다.
	 * @return 성공하면 true
	 */
	public boolean InitializePastTable()
	{
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// 이동 평균 측정값 테이블 삭제
			m_sqLiteDatabase.execSQL("DROP TABLE PAST");
						
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}		
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			// As in InitializeUUIDTable, re-creation runs outside the transaction and regardless
			// of whether the drop succeeded.
			m_sqLiteDatabase.endTransaction();
			// 테이블 재생성
			m_dbAdapter.CreateTables();
		}
	
		return bReturn;
	}
	
	/**
	 * 모든 SCAN 테이블을 삭제한다.
	 * @return 성공하면 true
	 */
	public boolean InitializeScanTable()
	{
		// 스캔 테이블 이름을 담는 Cursor
		Cursor cursor = null;
		// 리턴 후보값
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// BEACON으로 시작하는 테이블 구하기
			cursor = m_sqLiteDatabase.rawQuery("select name from sqlite_master where name LIKE \"BEACON%\"", null);
			
			// 해당 테이블 삭제
			while( cursor.moveToNext() )
			{
				// Throwing here rolls back every table already dropped in this loop. Unlike the
				// other Initialize methods, the drops and the re-creation share one transaction
				// here.
				if( m_bRun == false )
					throw new Exception("User Canceled");
				
				// Every sqlite_master name starting with BEACON, in any ASCII letter case since
				// LIKE ignores it, is dropped. This covers BEACON_INFO and BEACON_SCAN.
				String strRunQuery = "DROP TABLE " + cursor.getString(0);
				m_sqLiteDatabase.execSQL(strRunQuery);
			}
			
			// 테이블 이름 Cursor 해제
			cursor.close();
			
			// 테이블 재생성
			m_dbAdapter.CreateTables();
			
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}		
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			if( cursor != null && cursor.isClosed() == false )
				cursor.close();
			m_sqLiteDatabase.endTransaction();
		}
	
		return bReturn;
	}
	
	/**
	 * 오래된 Beacon 스캔 기록을 삭제한다.
	 * @param nTimeMinutes 몇 초 전보다 오래된 정보를 삭제할지 넣으면 된다. 0 이하면 모두 삭제한다.
	 * @return 성공하면 true
	 */
	public boolean DeleteOldData(int nTimeMinutes)
	{
		// 리턴 후보값
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// The pattern gives the YYYY-MM-DD HH:MM:SS.SSS text form that SQLite's datetime()
			// accepts.
			SimpleDateFormat sdf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
			String			 strNow	= sdf.format(new Date());
			
			String strRunQuery = "DELETE FROM BEACON_SCAN";
			// 기준 시간 이전 데이터만 삭제
			if( nTimeMinutes > 0 )
			{
				// nTimeMinutes is applied as a number of seconds. For example, 60 deletes rows
				// whose REFRESH_TIME is earlier than 60 seconds before now. A value of 0 or below
				// adds no WHERE clause and empties BEACON_SCAN.
				strRunQuery +=
					" Where datetime('" + strNow +  "', 'localtime', '-" + nTimeMinutes + " seconds') > " + 
					"datetime(" + "REFRESH_TIME" + ", 'localtime')";
			}
			m_sqLiteDatabase.execSQL(strRunQuery);
			
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}		
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			m_sqLiteDatabase.endTransaction();
		}
	
		return bReturn;
	}
	
	/**
	 * 새 BEACON 정보를 사용자 등록 BEACON 테이블에 넣는다.
	 * NULL인 데이터는 연산하지 않고 건너 띈다.
	 * @param arDevices 추가할 BEACON 정보
	 * @return 모든 작업이 성공하면 참, 실패하면 거짓
	 */
	public boolean InsertBeaconData(ArrayList<ContentValues> arDevices)
	{
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// A null entry is skipped. A cancel throws and rolls back every row already written in
			// this call, and a null list throws and returns false.
			for( ContentValues contentValues : arDevices )
			{
				if( m_bRun == false )
					throw new Exception("User Canceled");
				
				if( contentValues == null )
					continue;
				
				// 데이터 갱신 시도
				int nUpdateResult = m_sqLiteDatabase.update(
					"DATA",
					contentValues,
					"MAC_ADDRESS" + "=?",
					new String[]{contentValues.getAsString("MAC_ADDRESS")} );
				
				// 갱신 시도한 결과가 갱신된 데이터가 없으면 삽입
				if( nUpdateResult == 0 )
					m_sqLiteDatabase.insert("DATA", null, contentValues);
			}
			
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
			
		}
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			m_sqLiteDatabase.endTransaction();
		}
		
		return bReturn;
	}
	
	/**
	 * 스캔한 BEACON 정보를 데이터베이스에 삽입한다. 
	 * @param arList BEACON 정보
	 * @return 성공하면 true
	 */
	public boolean InsertScanData(ArrayList<ItemDevice> arList)
	{
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// BEACON_INFO is keyed by MAC_ADDRESS through update-then-insert, so one device keeps
			// a single info row while its scans accumulate.
			for( ItemDevice itemDevice : arList )
			{
				if( m_bRun == false )
					throw new Exception("User Canceled");				
				
				ContentValues cvInfo = itemDevice.getInfoContentValues();
				
				if( cvInfo == null )
					continue;
				
				// BEACON 정보 갱신 시도
				int nUpdateResult = m_sqLiteDatabase.update(
					"BEACON_INFO",
					cvInfo,
					"MAC_ADDRESS" + "=?",
					new String[]{cvInfo.getAsString("MAC_ADDRESS")} );
				
				// 갱신 시도한 결과가 갱신된 데이터가 없으면 삽입
				if( nUpdateResult == 0 )
					m_sqLiteDatabase.insert("BEACON_INFO", null, cvInfo);
				
				// Each item with non-null info values adds a new BEACON_SCAN row. Scan rows are
				// never updated, so BEACON_SCAN grows until DeleteOldData or InitializeScanTable
				// clears it.
				ContentValues cvScan;
				// 스캔 기록 삽입
				if( cvInfo.getAsInteger("RSSIAt1M") != null )
				{
					cvScan = itemDevice.getScanContentValues(cvInfo.getAsInteger("RSSIAt1M") );
				}
				else
				{
					// 유효한 RSSI@1M 정보가 없으면 0으로 고정한다.
					cvScan = itemDevice.getScanContentValues(0);
				}
				
				if( cvScan != null )
					m_sqLiteDatabase.insert("BEACON_SCAN", null, cvScan);
			}
			
			// 처리한 목록 비우기
			arList.clear();

			// arList has just been cleared, which happens only when every item was handled. On
			// cancel or error the caller's list keeps its items and none of them is committed.
			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			m_sqLiteDatabase.endTransaction();
		}
		
		return bReturn;
	}
	
	/**
	 * UUID 를 데이터베이스에 삽입한다. 
	 * @param arData UUID 정보
	 * @return 성공하면 true
	 */
	public boolean InsertUUIDList(ArrayList<ContentValues> arData)
	{
		boolean bReturn = false;
		
		if( m_bRun == false )
			return bReturn;
		
		if( m_sqLiteDatabase == null )
			return bReturn;
		
		try
		{
			m_sqLiteDatabase.beginTransaction();
			
			// UUID 삽입
			for( ContentValues contentValues : arData )
			{
				if( m_bRun == false )
					throw new Exception("User Canceled");
				
				// Rows are inserted as given, with no update attempt. Calling this twice with the
				// same list adds the rows again unless the table rejects duplicates.
				m_sqLiteDatabase.insert("UUID_LIST", null, contentValues);
			}

			m_sqLiteDatabase.setTransactionSuccessful();
			bReturn = true;
		}
		catch(Exception e)
		{
			MyLogger.print(e);
		}
		finally
		{
			m_sqLiteDatabase.endTransaction();
		}
		
		return bReturn;
	}
	
	/**
	 * 평균 값 Beacon 확인 용
	 * @param nMinRssi RSSI 최소값
	 * @param arString 필터링용 이름 배열
	 * @return BEACON 별 평균 RSSI 리스트, 실패하면 null
	 */
	public ArrayList<ContentValues> getAverageList(int nMinRssi, String[] arString)
	{
		Cursor cursor = null;
		if( m_bRun == false )
			return null;
		
		ArrayList<ContentValues> arList = new ArrayList<ContentValues>();
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();

				StringBuffer sbQuery = new StringBuffer();
				ArrayList<String> arArgs = new ArrayList<String>();
				sbQuery.append("Select ");
				sbQuery.append("BEACON_INFO.MAC_ADDRESS");
				sbQuery.append(", BEACON_INFO.NAME");
				sbQuery.append(", BEACON_INFO.UUID");
				sbQuery.append(", BEACON_INFO.MAJOR");
				sbQuery.append(", BEACON_INFO.MINOR");
				sbQuery.append(", BEACON_INFO.RSSIAt1M");
				sbQuery.append(", BEACON_INFO.TX_POWER_LEVEL");
				sbQuery.append(", BEACON_INFO.COMPANY_ID");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
				sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
				// The averages are read back with getInt, so the fraction is dropped. An average
				// RSSI of -70.5 comes back as -70.
				sbQuery.append(", avg(BEACON_SCAN.RSSI_POWER) RSSI_POWER");
				sbQuery.append(", avg(BEACON_SCAN.DISTANCE) AVG_DISTANCE");
				sbQuery.append(", BEACON_INFO.SCAN_RECORD");
				sbQuery.append(" From BEACON_INFO, BEACON_SCAN");
				sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS");
				sbQuery.append("=BEACON_SCAN.MAC_ADDRESS");
				
				// 필터링 이름 추가 (ex. and ( BEACON_INFO.NAME Like "NAME%" or BEACON_INFO.NAME Like "NAME%" ) )
				if( arString != null )
				{
					sbQuery.append(" and (");
					for( String strMac : arString )
					{
						// null 값은 제외한다.
						if( strMac == null )
							continue;

						sbQuery.append("BEACON_INFO.NAME" + " Like ");
						sbQuery.append("?");
						// The name is bound as a prefix pattern, so a % or _ inside it still acts
						// as a LIKE wildcard.
						arArgs.add(strMac + "%");
						sbQuery.append(" or ");
					}
					// Four characters are cut to remove the trailing " or ". With names {"A", "B"}
					// the clause becomes " and (BEACON_INFO.NAME Like ? or BEACON_INFO.NAME Like
					// ?)" with arguments "A%" and "B%".
					if( arArgs.isEmpty() )
						sbQuery.delete(sbQuery.length() - 6, sbQuery.length());
					else
						sbQuery.delete(sbQuery.length() - 4, sbQuery.length()).append(")");
				}
				
				// RSSI 평균 값 구하기
				sbQuery.append(" Group by BEACON_SCAN.MAC_ADDRESS");
				// 최소 RSSI 값 넣기 (ex. Having RSSI >= -100)
				sbQuery.append(" Having avg(BEACON_SCAN.RSSI_POWER) >= " + nMinRssi);
				// 신호 강한 순서로 정렬
				sbQuery.append(" Order by RSSI_POWER DESC");
				
				String strQuery = sbQuery.toString();
				// The column indexes read below follow the select order above. Adding or moving a
				// column means shifting every index after it.
				cursor = m_sqLiteDatabase.rawQuery(strQuery, arArgs.toArray(new String[0]));
				
				while( cursor.moveToNext() )
				{
					if( m_bRun == false )
						throw new Exception("User Canceled");
					
					ContentValues contentValues = new ContentValues();
					// MAC
					contentValues.put("MAC_ADDRESS", cursor.getString(0));
					// NAME
					contentValues.put("NAME", cursor.getString(1));
					// UUID
					contentValues.put("UUID", cursor.getString(2));
					// MAJOR
					contentValues.put("MAJOR", cursor.getInt(3));
					// MINOR
					contentValues.put("MINOR", cursor.getInt(4));
					// RSSI@1M
					contentValues.put("RSSIAt1M", cursor.getInt(5));
					// tx power level
					contentValues.put("TX_POWER_LEVEL", cursor.getInt(6));
					// company id
					contentValues.put("COMPANY_ID", cursor.getInt(7));
					// MODEL
					contentValues.put("SERVICE_DATA_MODEL", cursor.getString(8));
					// PRODUCT
					contentValues.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
					// ADVERTISING_PERIOD
					contentValues.put("ADVERTISING_PERIOD", cursor.getInt(10));
					// BATTERY
					contentValues.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
					// RSSI
					contentValues.put("RSSI_POWER", cursor.getInt(12));
					// Distance
					contentValues.put("AVG_DISTANCE", cursor.getInt(13));
					// SCAN RECORD
					contentValues.put("SCAN_RECORD", cursor.getBlob(14));
					
					arList.add(contentValues);
				}
				cursor.close();
				
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return arList;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				if( cursor != null && cursor.isClosed() == false )
					cursor.close();
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
	
	/**
	 * 최신 값 Beacon 확인 용
	 * @param nMinRssi 최소 RSSI 값
	 * @param arString 필터링용 이름 배열 
	 * @return BEACON 별 스캔 결과 리스트, 실패하면 null
	 */
	public ArrayList<ContentValues> getLatestList(int nMinRssi, String[] arString)
	{
		Cursor cursor = null;
		if( m_bRun == false )
			return null;
		
		ArrayList<ContentValues> arList = new ArrayList<ContentValues>();
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();

				StringBuffer sbQuery = new StringBuffer();
				ArrayList<String> arArgs = new ArrayList<String>();
				// columns
				sbQuery.append("Select ");
				sbQuery.append("BEACON_INFO.MAC_ADDRESS");
				sbQuery.append(", BEACON_INFO.NAME");
				sbQuery.append(", BEACON_INFO.UUID");
				sbQuery.append(", BEACON_INFO.MAJOR");
				sbQuery.append(", BEACON_INFO.MINOR");
				sbQuery.append(", BEACON_INFO.RSSIAt1M");
				sbQuery.append(", BEACON_INFO.TX_POWER_LEVEL");
				sbQuery.append(", BEACON_INFO.COMPANY_ID");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
				sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
				sbQuery.append(", BEACON_SCAN.RSSI_POWER");
				sbQuery.append(", BEACON_SCAN.DISTANCE");
				sbQuery.append(", BEACON_INFO.SCAN_RECORD");
				// max() makes the bare columns above come from each MAC's newest scan row
				sbQuery.append(", BEACON_SCAN.REFRESH_TIME, max(BEACON_SCAN.IDX)");
				// from
				sbQuery.append(" From BEACON_INFO, BEACON_SCAN");
				// where
				sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS");
				sbQuery.append("=BEACON_SCAN.MAC_ADDRESS");
				
				// 필터링 이름 추가 (ex. and ( BEACON_INFO.NAME Like "NAME%" or BEACON_INFO.NAME Like "NAME%" ) )
				if( arString != null )
				{
					sbQuery.append(" and (");
					for( String strMac : arString )
					{
						// null 값은 제외한다.
						if( strMac == null )
							continue;

						sbQuery.append("BEACON_INFO.NAME" + " Like ");
						sbQuery.append("?");
						arArgs.add(strMac + "%");
						sbQuery.append(" or ");
					}
					// Same trailing " or " removal as in getAverageList; each name is bound as a
					// prefix pattern.
					if( arArgs.isEmpty() )
						sbQuery.delete(sbQuery.length() - 6, sbQuery.length());
					else
						sbQuery.delete(sbQuery.length() - 4, sbQuery.length()).append(")");
				}
				
				// MAC 별 그루핑
				sbQuery.append(" Group by BEACON_SCAN.MAC_ADDRESS");
				// 최소 RSSI 값 넣기 (ex. Having RSSI >= -100)
				sbQuery.append(" Having BEACON_SCAN.RSSI_POWER >= " + nMinRssi);
				// 신호 강한 순서로 정렬
				sbQuery.append(" Order by BEACON_SCAN.RSSI_POWER DESC");
				
				String strQuery = sbQuery.toString();
				cursor = m_sqLiteDatabase.rawQuery(strQuery, arArgs.toArray(new String[0]));
				
				while( cursor.moveToNext() )
				{
					if( m_bRun == false )
						throw new Exception("User Canceled");
					
					ContentValues contentValues = new ContentValues();
					// MAC
					contentValues.put("MAC_ADDRESS", cursor.getString(0));
					// NAME
					contentValues.put("NAME", cursor.getString(1));
					// UUID
					contentValues.put("UUID", cursor.getString(2));
					// MAJOR
					contentValues.put("MAJOR", cursor.getInt(3));
					// MINOR
					contentValues.put("MINOR", cursor.getInt(4));
					// RSSI@1M
					contentValues.put("RSSIAt1M", cursor.getInt(5));
					// tx power level
					contentValues.put("TX_POWER_LEVEL", cursor.getInt(6));
					// company id
					contentValues.put("COMPANY_ID", cursor.getInt(7));
					// MODEL
					contentValues.put("SERVICE_DATA_MODEL", cursor.getString(8));
					// PRODUCT
					contentValues.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
					// ADVERTISING_PERIOD
					contentValues.put("ADVERTISING_PERIOD", cursor.getInt(10));
					// BATTERY
					contentValues.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
					// RSSI
					contentValues.put("RSSI_POWER", cursor.getInt(12));
					// Distance
					contentValues.put("DISTANCE", cursor.getInt(13));
					// Scan Record
					contentValues.put("SCAN_RECORD", cursor.getBlob(14));
					// 갱신 시간
					contentValues.put("REFRESH_TIME", cursor.getString(15));
					
					arList.add(contentValues);
				}
				cursor.close();
				
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return arList;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				if( cursor != null && cursor.isClosed() == false )
					cursor.close();
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
	
	/**
	 * Rssi를 이동평균으로 가지는 Beacon 확인 용
	 * @param nMinRssi RSSI 최소값
	 * @param lTunNumber 현재 회차
	 * @param nPeriod 이동 평균에 남겨둘 회차 수
	 * @param arString 필터링용 이름 배열 
	 * @return BEACON 별 이동 평균 리스트, 실패하면 null
	 */
	public ArrayList<ContentValues> getMovingAverageList(int nMinRssi, long lTunNumber, int nPeriod, String[] arString)
	{
		Cursor cursor = null;
		if( m_bRun == false )
			return null;
		
		ArrayList<ContentValues> arList = new ArrayList<ContentValues>();
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				// The insert into PAST, the pruning and the final read share one transaction. A
				// cancel or error anywhere rolls back both the new turn's rows and the deletion,
				// and the method returns null.
				m_sqLiteDatabase.beginTransaction();
				
				// 새로 스캔된 정보 Scan Table에서 가져오기
				StringBuffer sbQuery = new StringBuffer();
				ArrayList<String> arArgs = new ArrayList<String>();
				sbQuery.append("Select ");
				sbQuery.append("BEACON_SCAN.MAC_ADDRESS");
				sbQuery.append(", avg(BEACON_SCAN.RSSI_POWER) RSSI_POWER");
				sbQuery.append(", avg(BEACON_SCAN.DISTANCE) AVG_DISTANCE");
				sbQuery.append(" From BEACON_SCAN, BEACON_INFO");
				// where
				sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
				if( arString != null )
				{
					sbQuery.append(" and (");
					for( String name : arString )
					{
						if( m_bRun == false )
						    throw new Exception("User Canceled");
					
						if( name == null )
							continue;
					
						sbQuery.append("BEACON_INFO.NAME");
						sbQuery.append(" Like ");
						sbQuery.append("?");
						arArgs.add(name + "%");
						sbQuery.append(" or ");
					}
					// Same trailing " or " removal as in getAverageList; each name is bound as a
					// prefix pattern.
					if( arArgs.isEmpty() )
						sbQuery.delete(sbQuery.length() - 6, sbQuery.length());
					else
						sbQuery.delete(sbQuery.length() - 4, sbQuery.length()).append(")");
				}
				
				// 평균값 구하기를 위한 MAC 별 그루핑
				sbQuery.append(" Group by BEACON_SCAN.MAC_ADDRESS");
				// 최소 RSSI 값 넣기 (ex. Having RSSI >= -100)
				sbQuery.append(" Having avg(BEACON_SCAN.RSSI_POWER) >= " + nMinRssi);
				// 신호 강한 순서로 정렬
				sbQuery.append(" Order by RSSI_POWER DESC");
				
				String strQuery = sbQuery.toString();
				cursor = m_sqLiteDatabase.rawQuery(strQuery, arArgs.toArray(new String[0]));
				
				while( cursor.moveToNext() )
				{
					if( m_bRun == false )
						throw new Exception("User Canceled");
					
					ContentValues contentValues = new ContentValues();
					// MAC
					contentValues.put("MAC_ADDRESS", cursor.getString(0));
					// RSSI
					contentValues.put("RSSI_POWER", cursor.getInt(1));
					// Distance
					contentValues.put("AVG_DISTANCE", cursor.getInt(2));
					// 현재 turn number
					contentValues.put("PAST_TURN_NUMBER", lTunNumber);
					
					arList.add(contentValues);
				}
				cursor.close();
				
				// 이동 평균값 저장 테이블에 삽입
				if( arList.isEmpty() == false )
				{
					// The keys MAC_ADDRESS, RSSI_POWER, AVG_DISTANCE and PAST_TURN_NUMBER are
					// written as PAST column names, so renaming a key above changes what this
					// insert targets.
					for( ContentValues contentValues : arList )
					{
						if( m_bRun == false )
						    throw new Exception("User Canceled");
						
						if( contentValues == null )
							continue;
						
						m_sqLiteDatabase.insert("PAST", null, contentValues);
					}
				}
				
				// arList is reused for the final result, so the per-scan rows must be cleared
				// before the second query fills it.
				arList.clear();
			
				// n회 이상 지난 이동 평균 rssi값 삭제
				String delete = "DELETE FROM PAST";
				delete += " Where ";
				delete += "PAST_TURN_NUMBER";
				delete += " < ";
				// Rows with a turn number below lTunNumber - nPeriod are deleted, so PAST keeps
				// turns lTunNumber - nPeriod through lTunNumber. With lTunNumber 10 and nPeriod 3
				// that is 10 - 3 = 7, leaving turns 7, 8, 9 and 10.
				delete += lTunNumber - nPeriod;
				m_sqLiteDatabase.execSQL(delete);
				
				// 이동평균 RSSI, 이동평균 Distance 가져오기
				sbQuery.setLength(0);
				sbQuery.append("Select ");
				sbQuery.append("BEACON_INFO.MAC_ADDRESS");
				sbQuery.append(", BEACON_INFO.NAME");
				sbQuery.append(", BEACON_INFO.UUID");
				sbQuery.append(", BEACON_INFO.MAJOR");
				sbQuery.append(", BEACON_INFO.MINOR");
				sbQuery.append(", BEACON_INFO.RSSIAt1M");
				sbQuery.append(", BEACON_INFO.TX_POWER_LEVEL");
				sbQuery.append(", BEACON_INFO.COMPANY_ID");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
				sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
				sbQuery.append(", avg(PAST.RSSI_POWER) RSSI_POWER");
				sbQuery.append(", avg(PAST.AVG_DISTANCE) MOVING_AVG_DISTANCE");
				sbQuery.append(", BEACON_INFO.SCAN_RECORD");
				sbQuery.append(" From BEACON_INFO, PAST");
				// where
				sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS");
				sbQuery.append("=PAST.MAC_ADDRESS");
				// 현재 회차 data는 계산에서 제외 한다.
				sbQuery.append(" and PAST.PAST_TURN_NUMBER");
				// The turn inserted by this call is left out of the average, so in the example
				// above only turns 7, 8 and 9 are averaged. On the first turn PAST holds only the
				// current turn's rows, and the result list is empty.
				sbQuery.append("!=" + lTunNumber);				
				// 평균값 구하기를 위한 MAC 별 그루핑
				sbQuery.append(" Group by PAST.MAC_ADDRESS");
				// 최소 RSSI 값 넣기 (ex. Having RSSI >= -100)
				sbQuery.append(" Having avg(PAST.RSSI_POWER) >= " + nMinRssi);
				// 신호 강한 순서로 정렬
				sbQuery.append(" Order by RSSI_POWER DESC");
				
				strQuery = sbQuery.toString();
				// The second query has no placeholders, so no arguments are passed. The name
				// filter therefore applies only to the first query.
				cursor = m_sqLiteDatabase.rawQuery(strQuery, null);
				
				while( cursor.moveToNext() )
				{
					if( m_bRun == false )
						throw new Exception("User Canceled");
					
					ContentValues contentValues = new ContentValues();
					// MAC
					contentValues.put("MAC_ADDRESS", cursor.getString(0));
					// NAME
					contentValues.put("NAME", cursor.getString(1));
					// UUID
					contentValues.put("UUID", cursor.getString(2));
					// MAJOR
					contentValues.put("MAJOR", cursor.getInt(3));
					// MINOR
					contentValues.put("MINOR", cursor.getInt(4));
					// RSSI@1M
					contentValues.put("RSSIAt1M", cursor.getInt(5));
					// tx power level
					contentValues.put("TX_POWER_LEVEL", cursor.getInt(6));
					// company id
					contentValues.put("COMPANY_ID", cursor.getInt(7));
					// MODEL
					contentValues.put("SERVICE_DATA_MODEL", cursor.getString(8));
					// PRODUCT
					contentValues.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
					// ADVERTISING_PERIOD
					contentValues.put("ADVERTISING_PERIOD", cursor.getInt(10));
					// BATTERY
					contentValues.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
					// RSSI
					contentValues.put("RSSI_POWER", cursor.getInt(12));
					// Distance
					contentValues.put("MOVING_AVG_DISTANCE", cursor.getInt(13));
					// SCAN RECORD
					contentValues.put("SCAN_RECORD", cursor.getBlob(14));
					
					arList.add(contentValues);
				}
				cursor.close();
				
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return arList;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				if( cursor != null && cursor.isClosed() == false )
					cursor.close();
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
	
	/**
	 * 현재 스캔된 모든 Beacon정보.
	 * @param nMinRssi RSSI 최소 값
	 * @param arString 필터링용 이름 배열 
	 * @return BEACON 스캔 결과 리스트
	 */
	public ArrayList<ContentValues> getAllScanList(int nMinRssi, String[] arString)
	{
		Cursor cursor = null;
		if( m_bRun == false )
			return null;
		
		ArrayList<ContentValues> arList = new ArrayList<ContentValues>();
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();

				StringBuffer sbQuery = new StringBuffer();
				ArrayList<String> arArgs = new ArrayList<String>();
				// colum
				sbQuery.append("Select ");
				sbQuery.append("BEACON_INFO.MAC_ADDRESS");
				sbQuery.append(", BEACON_INFO.NAME");
				sbQuery.append(", BEACON_INFO.UUID");
				sbQuery.append(", BEACON_INFO.MAJOR");
				sbQuery.append(", BEACON_INFO.MINOR");
				sbQuery.append(", BEACON_INFO.RSSIAt1M");
				sbQuery.append(", BEACON_INFO.TX_POWER_LEVEL");
				sbQuery.append(", BEACON_INFO.COMPANY_ID");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_MODEL");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
				sbQuery.append(", BEACON_INFO.ADVERTISING_PERIOD");
				sbQuery.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
				sbQuery.append(", BEACON_SCAN.RSSI_POWER");
				sbQuery.append(", BEACON_SCAN.DISTANCE");
				sbQuery.append(", BEACON_INFO.SCAN_RECORD");
				sbQuery.append(", BEACON_SCAN.REFRESH_TIME");
				// from
				sbQuery.append(" From BEACON_INFO, BEACON_SCAN");
				// where
				sbQuery.append(" Where BEACON_INFO.MAC_ADDRESS");
				sbQuery.append("=BEACON_SCAN.MAC_ADDRESS");

				// 최소 RSSI 값 넣기
				sbQuery.append(" and BEACON_SCAN.RSSI_POWER" + ">=" + nMinRssi);
				
				// 필터링 이름 추가 (ex. and ( BEACON_INFO.NAME Like "NAME%" or BEACON_INFO.NAME Like "NAME%" ) )
				if( arString != null )
				{
					sbQuery.append(" and (");
					for( String strMac : arString )
					{
						if( m_bRun == false )
							throw new Exception("User Canceled");
						
						// null 값은 제외한다.
						if( strMac == null )
							continue;

						sbQuery.append("BEACON_INFO.NAME" + " Like ");
						sbQuery.append("?");
						arArgs.add(strMac + "%");
						sbQuery.append(" or ");
					}
					// Same trailing " or " removal as in getAverageList; each name is bound as a
					// prefix pattern.
					if( arArgs.isEmpty() )
						sbQuery.delete(sbQuery.length() - 6, sbQuery.length());
					else
						sbQuery.delete(sbQuery.length() - 4, sbQuery.length()).append(")");
				}
				
				// Results are ordered by name, not by signal strength as in the other list
				// methods.
				sbQuery.append(" Order by BEACON_INFO.NAME" + " DESC");
				
				String strQuery = sbQuery.toString();
				cursor = m_sqLiteDatabase.rawQuery(strQuery, arArgs.toArray(new String[0]));
				
				while( cursor.moveToNext() )
				{
					if( m_bRun == false )
						throw new Exception("User Canceled");
					
					ContentValues contentValues = new ContentValues();
					// MAC
					contentValues.put("MAC_ADDRESS", cursor.getString(0));
					// NAME
					contentValues.put("NAME", cursor.getString(1));
					// UUID
					contentValues.put("UUID", cursor.getString(2));
					// MAJOR
					contentValues.put("MAJOR", cursor.getInt(3));
					// MINOR
					contentValues.put("MINOR", cursor.getInt(4));
					// RSSI@1M
					contentValues.put("RSSIAt1M", cursor.getInt(5));
					// tx power level
					contentValues.put("TX_POWER_LEVEL", cursor.getInt(6));
					// company id
					contentValues.put("COMPANY_ID", cursor.getInt(7));
					// MODEL
					contentValues.put("SERVICE_DATA_MODEL", cursor.getString(8));
					// PRODUCT
					contentValues.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
					// ADVERTISING_PERIOD
					contentValues.put("ADVERTISING_PERIOD", cursor.getInt(10));
					// BATTERY
					contentValues.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
					// RSSI
					contentValues.put("RSSI_POWER", cursor.getInt(12));
					// Distance
					contentValues.put("AVG_DISTANCE", cursor.getInt(13));
					// SCAN RECORD
					contentValues.put("SCAN_RECORD", cursor.getBlob(14));
					// REFRESH TIME
					contentValues.put("REFRESH_TIME", cursor.getString(15));
					
					arList.add(contentValues);
				}
				cursor.close();
				
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return arList;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				if( cursor != null && cursor.isClosed() == false )
					cursor.close();
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}


	/**
	 * Beacon의 Password를 반환한다.
	 * @param strMacAddress Beacon의 MAC Address
	 * @return 해당 BEACON 비밀번호(접근 암호), null 이면 DB에서 해당 BEACON을 찾지 못했거나, 오류일 경우
	 */
	public String getBeaconPWD(String strMacAddress)
	{
		MyLogger.printLog(null, "[SQLiteManager][getBeaconPWD] strMac[" + strMacAddress + "]");
		
		if( m_bRun == false )
			return null;
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();
				
				// Colum
				String[] astrColumn = new String[]{"PASSWORD"};
				// Query
				Cursor cursor = m_sqLiteDatabase.query(
					"DATA",
					astrColumn,
					"MAC_ADDRESS" + "=?",
					new String[]{strMacAddress},
					null,
					null,
					null );
				// Cursor 처리
				String strPassword = null;

				// Only the first matching row is read. Null means there is no row for this MAC or
				// the stored value is null.
				if( cursor.moveToFirst() == true )
					strPassword = cursor.getString(0);
				
				// Cursor 해제
				cursor.close();
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return strPassword;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
	
	/**
	 * Beacon의 Activation Code를 반환한다.
	 * @param strMacAddress Beacon의 MAC Address
	 * @return 해당 BEACON 활성 코드, null 이면 DB에서 해당 BEACON을 찾지 못했거나, 오류일 경우
	 */
	public String getBeaconACCode(String strMacAddress)
	{
		MyLogger.printLog(null, "[SQLiteManager][getBeaconACCode] strMac[" + strMacAddress + "]");
		
		if( m_bRun == false )
			return null;
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();
				
				// Colum
				String[] astrColumn = new String[]{"ACTIVATION_CODE"};
				// Query
				Cursor cursor = m_sqLiteDatabase.query(
						"DATA",
					astrColumn,
					"MAC_ADDRESS" + "=?",
					new String[]{strMacAddress},
					null,
					null,
					null );
				// Cursor 처리
				String strAC = null;

				// Only the first matching row is read. Null means there is no row for this MAC or
				// the stored value is null.
				if( cursor.moveToFirst() == true )
					strAC = cursor.getString(0);
				
				// Cursor 해제
				cursor.close();
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return strAC;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
	
	/**
	 * 삽입되어 있는 UUID 리스트를 반환한다.
	 * @return UUID 리스트
	 */
	public String[] getUUIDList()
	{
		Cursor cursor = null;
		if( m_bRun == false )
			return null;
		
		if( m_sqLiteDatabase != null )
		{
			try
			{
				m_sqLiteDatabase.beginTransaction();
				
				String[] astrColumn = new String[]{"UUID_LIST_UUID"};
				// Query
				cursor = m_sqLiteDatabase.query(
					"UUID_LIST",
					astrColumn,
					null,
					null,
					null,
					null,
					null );
				// Cursor 처리
				String[] aRegisteredUUID = null;
				// UUID NULL 검사가 필요 없기 때문에 count를 이용
				int nCount = cursor.getCount();
				
				if( nCount > 0 )
				{
					// The array is sized from getCount, so an empty table returns null rather than
					// an empty array.
					aRegisteredUUID = new String[nCount];
					int i = 0;
					while( cursor.moveToNext() )
					{
						if( m_bRun == false )
							throw new Exception("User Canceled");
						aRegisteredUUID[i] = Util.getUUID(cursor.getString(0));
						i++;
					}
				}
				
				// Cursor 해제
				cursor.close();
				m_sqLiteDatabase.setTransactionSuccessful();
				
				return aRegisteredUUID;
			}
			catch(Exception e)
			{
				MyLogger.print(e);
			}
			finally
			{
				if( cursor != null && cursor.isClosed() == false )
					cursor.close();
				m_sqLiteDatabase.endTransaction();
			}
		}
		return null;
	}
}

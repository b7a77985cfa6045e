/*
 * Logs messages to logcat and appends them, with a timestamp and caller location, to a shared log
 * file under LOG_PATH, moving the file to a backup name once it passes 4 MiB. Output is gated by
 * the static isLog flag. LOG_PATH starts at the external-storage root until initLogFileWriter
 * points it at the app's external files directory. printLog keeps one static writer, fwDef, open
 * across calls, and DeleteLog shares it under the same class lock. Other methods log exceptions,
 * write whole text or byte payloads to separate files in the same directory, or empty that
 * directory.
 */
package com.jalledex.beacon.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyLogger {
	private static final String LOG_TAG = "jalledexBeacon";
	private static String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LOG_TAG + "/";
	public static boolean isLog;
    public static boolean isTest;
	private final static int loglevel = Log.WARN;

	/**
	 * Cached writer reused by every printLog call, EUC-KR encoded; null means the next call opens
	 * one on the current log file.
	 */
	private static Writer fwDef = null;

	public static void initLogFileWriter(Context context){
		File dir = context.getExternalFilesDir(null);
		if(!dir.exists()){//폴더 없으면
			if(!dir.mkdir()){
				//mkdir - 경로에서 맨마지막 파일하나만 만들 수 있다
				//mkdirs - 경로에 빠진 경로들을 다 만든다
				//exists는 경로에 해당하는 디렉토리가 있으면 true
				//exists가 true인 상황에서는 이유야 어찌됐든 mkdir은 호출되면 안된다
				Log.e(LOG_TAG, "[MyLogger][initLogFileWriter] Directory not created");
			}
		}

		// LOG_PATH takes this directory even if mkdir failed; printLog later retries with mkdirs.
		LOG_PATH = dir.getPath();
		// Only recorded if isLog is already true, because printLog returns early otherwise.
		MyLogger.printLog(null, "[MyLogger][initLogFileWriter] LOG_PATH[" + LOG_PATH + "]");
	}
	
	/**
	 * 로그를 남긴다.
	 * @param logLevel 로그레벨
	 * @param logMsg 로그 메시지
	 */
	public static synchronized void printLog(String logLevel, String logMsg){
		if(!isLog){
			return;
		}
		try
		{
			// Element 0 is printLog itself and element 1 its direct caller, so the tag reads like
			// Foo.bar.42 for the calling class, method and line.
			StackTraceElement[] stack = new Throwable().getStackTrace();
			String strMethodName = stack[1].getClassName() + "." + stack[1].getMethodName() + "." + stack[1].getLineNumber();
			
			// A null level becomes INFO; an unrecognised level skips logcat but is still written
			// to the file.
			if(logLevel == null)
				logLevel = "INFO";
			
			if(logLevel.equals("VER")){
				Log.v(LOG_TAG, logMsg + " <" + strMethodName + ">");				
			}else if(logLevel.equals("INFO")){
				Log.i(LOG_TAG, logMsg + " <" + strMethodName + ">");				
			}else if(logLevel.equals("DEBUG")){
				Log.d(LOG_TAG, logMsg + " <" + strMethodName + ">");				
			}else if(logLevel.equals("WARN")){
				Log.w(LOG_TAG, logMsg + " <" + strMethodName + ">");				
			}else if(logLevel.equals("ERR")){
				// ERR entries leave out the caller location, both here and in the file.
				Log.e(LOG_TAG, logMsg);				
			}
			
			File dir = new File(LOG_PATH);
			if( !dir.isDirectory() ){
				dir.mkdirs();
			}
			
			File file = new File(dir,  LOG_TAG + ".log");
			// A new append stream is opened on every call but becomes the writer's stream only
			// when fwDef is null; otherwise it is closed at once and the cached writer keeps
			// writing to the file it was opened on.
			FileOutputStream fout = new FileOutputStream(file, true);
			
			if(fwDef == null){
				fwDef = new OutputStreamWriter(fout, Charset.forName("EUC-KR"));
			}else{
				// 이미 열린 writer를 사용하므로 새 스트림은 닫는다
				fout.close();
			}
			
			GregorianCalendar cal = new GregorianCalendar();	// 현재시간
			// Zero-padded yyyy-MM-dd HH:mm:ss in 24-hour time; MONTH is zero-based, hence the +1.
			String nowTime = String.format("%04d", cal.get(GregorianCalendar.YEAR))	+		// 년
							 "-" + String.format("%02d", cal.get(GregorianCalendar.MONTH) + 1)	+		// 월
						     "-" + String.format("%02d", cal.get(GregorianCalendar.DATE))	+		// 일						     
						     " " + String.format("%02d", cal.get(GregorianCalendar.HOUR_OF_DAY))	+		// 시						     						     						     						     
						     ":" + String.format("%02d", cal.get(GregorianCalendar.MINUTE))	+		// 분
						     ":" + String.format("%02d", cal.get(GregorianCalendar.SECOND));			// 초						     
			
			// Above 4 MiB (4,194,304 bytes) the writer is closed, the file renamed to the single
			// _Bak name and a fresh writer opened on a new file; the check runs before this call's
			// line is written.
			if(file.length() > 1024 * 1024 * 4){
				fwDef.close();				
				fwDef = null;
				fout.close();
				file.renameTo(new File(dir,  LOG_TAG + "_Bak" + ".log"));				
				file = new File(dir,  LOG_TAG + ".log");
				fout = new FileOutputStream(file, true);
				fwDef = new OutputStreamWriter(fout, Charset.forName("EUC-KR"));
			}
			
			if(!logLevel.equals("ERR")){ // 에러가 아닐땐 메소드를 추가적으로 표시
				fwDef.write("[" + nowTime + "] [" + logLevel + "] " + logMsg + " <" + strMethodName + ">\r\n");
			}else{
				fwDef.write("[" + nowTime + "] [" + logLevel + "] " + logMsg + "\r\n");                        				
			}			
			
			// Flushing each line puts it in the file right away rather than leaving it buffered.
			fwDef.flush();
		}
		catch(Exception e)
		{
			// Any failure, including I/O, is only printed; callers never see it.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Logs the exception summary, then at most 16 stack frames, each as its own ERR line: the loop
	 * breaks after printing index 15.
	 */
	public static final void print(Exception e){
		if(!isLog){
			return;
		}

        try {
            printLog("ERR", "[" + e.getLocalizedMessage() + "] " + e.toString());
        }catch (Exception subE){
            subE.printStackTrace();
        }

        // 너무 길면 단말에서 다 못씀
		for(int i=0; i < e.getStackTrace().length; i++){
			printLog("ERR", e.getStackTrace()[i].toString());
			if(i > 14) // 16개 까지만
				break;
		}
	}
	
	// 파일 쓰기 
    public static void WriteFile(String fileName, String strData){        
    	if(!isLog){
			return;
		}
    	
        String nowTime = "";
        String fName = "";
    	Calendar calen = Calendar.getInstance();
    	
    	//실제 시스템 시간을 얻어와서 파일로 쓰도록...
    	nowTime = String.format("%s-%s-%s %s-%s-%s", 
    			Integer.toString(calen.get(Calendar.YEAR)), 
    			Integer.toString(calen.get(Calendar.MONTH) + 1), 
    			Integer.toString(calen.get(Calendar.DAY_OF_MONTH)), 			
    			Integer.toString(calen.get(Calendar.HOUR)), 
    			Integer.toString(calen.get(Calendar.MINUTE)), 
    			Integer.toString(calen.get(Calendar.SECOND)));
        
        fName = fileName + nowTime;
        
        fName = fName + ".xml";
        
        // Unlike printLog, this does not create the directory first.
        File dir = new File(LOG_PATH);
        File file = new File(dir, fName);     
        
        try{            
            FileOutputStream fout = new FileOutputStream(file, false);
            Writer fw = null;
            fw =  new OutputStreamWriter(fout,Charset.forName("UTF-8"));
            
            fw.write(strData);        
            fw.flush();
            
            fw.close();
            fout.close();
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }
    }
	
    /**
     * Writes raw bytes to fileName in the log directory, replacing its contents.
     */
    public static void WriteTempFile(String fileName, byte[] bytesData){
		if(!isLog){
			return;
		}
		
		File dir = new File(LOG_PATH);
		File file = new File(dir, fileName);
		try{
			FileOutputStream fout = new FileOutputStream(file, false);
			fout.write(bytesData);
			fout.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Not gated by isLog. After deleting the log file, a cached writer is closed and reopened on a
	 * fresh file at the same path, so later printLog calls still reach the file.
	 */
	public static synchronized void DeleteLog(){
		Log.i(LOG_TAG, "[MyLogger][initLogFileWriter] log file delete.");
		File dir = new File(LOG_PATH);
		File file = new File(dir,  LOG_TAG + ".log");
		file.delete();

		if(fwDef != null){
			try {
				fwDef.close();
				fwDef = null;

				FileOutputStream fout = new FileOutputStream(file, true);
				fwDef = new OutputStreamWriter(fout, Charset.forName("EUC-KR"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Deletes every file under dir, or under LOG_PATH when dir is null, recursing into
	 * subdirectories; the directories themselves, including dir, remain.
	 */
	public static void DeleteFolder(File dir){
		File tempDir = dir;
		
		if(tempDir == null){
			tempDir = new File(LOG_PATH);
		}
		
		File[] fileList = null;
		fileList = tempDir.listFiles();
		
		// listFiles gives null when the path is not a readable directory, and then nothing is
		// deleted.
		if(fileList != null){
			try{
				for (int i=0; i < fileList.length; i++){  
					if(fileList[i].isDirectory()){
						DeleteFolder(fileList[i]);
					}else{
						fileList[i].delete();
					}   
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Returning both ids together lets a log line show whether it runs on the main thread.
	 */
	public static String getThreadIds(){
		// 메인 쓰레드와 현재 쓰레드 ID 를 확인하기 위한 용도
		long lMainId = Looper.getMainLooper().getThread().getId();
		long lThreadId = Thread.currentThread().getId();
		return "Main Thread [" + lMainId + "] Current Thread [" + lThreadId + "]";
	}
}

/*
 * Static helpers for beacon data and app housekeeping: hex, binary and byte conversions, UUID and
 * MAC formatting, reading major, minor and TX power from fixed offsets of an advertisement byte
 * array, signal-based distance figures, and Android queries for device id, screen density, running
 * services and debug builds. Several work on strings or arrays without length checks and throw on
 * short input; the two getUUID methods catch that, log it and return null.
 */
package com.jalledex.beacon.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "DefaultLocale", "NewApi", "SimpleDateFormat" }) 
public class Util {
	// Indexed by a nibble value 0 to 15, giving uppercase hex digits.
	private static final String HEXES = "0123456789ABCDEF";

	/**
	 * @param bytes
	 * @return UUID 문자열
	 * @throws Exception
	 */
	public static String getUUID(byte[] bytes) throws Exception {

		try{
			String strHex = toHexString(bytes);
			// Needs at least 16 bytes (32 hex chars), split 8-4-4-4-12: bytes 0x00 to 0x0F give
			// 00010203-0405-0607-0809-0A0B0C0D0E0F. Extra bytes are ignored; null input fails
			// inside the try and returns null.
			String result = String.format("%s-%s-%s-%s-%s", strHex.substring(0,8), strHex.substring(8,12), strHex.substring(12,16), strHex.substring(16,20), strHex.substring(20,32));
			return result;
		}catch(Exception e){
			MyLogger.print(e);
		}

		return null;
	}

	public static String getUUID(String strHex) throws Exception {

		try{
			MyLogger.printLog(null, "[Util][getUUID] result[" + strHex + "]");
			// Same 8-4-4-4-12 split on text that is already hex; letter case is kept as given.
			String result = String.format("%s-%s-%s-%s-%s", strHex.substring(0,8), strHex.substring(8,12), strHex.substring(12,16), strHex.substring(16,20), strHex.substring(20,32));
			return result;
		}catch(Exception e){
			MyLogger.print(e);
		}    	
    	
		return null;
	}

	/**
	 * @param strMac
	 * @return Mac Address 문자열
	 * @throws Exception
	 */
	public static String getMacAddress(String strMac) throws Exception {
		// Strips colons and hyphens, uppercases, then regroups the first 12 chars with colons:
		// aa-bb-cc-dd-ee-ff becomes AA:BB:CC:DD:EE:FF. Fewer than 12 chars throws.
		strMac = strMac.replace(":", "");
		strMac = strMac.replace("-", "");
		strMac = strMac.trim();
		strMac = strMac.toUpperCase(Locale.getDefault());

		String result = String.format("%s:%s:%s:%s:%s:%s", strMac.substring(0, 2), strMac.substring(2, 4),
														   strMac.substring(4, 6), strMac.substring(6, 8),
														   strMac.substring(8, 10), strMac.substring(10, 12));
		return result;
	}

	// Same stripping, but lowercased and not regrouped, so any length passes through.
	public static String getSimpleMacAddress(String strMac) throws Exception {
		strMac = strMac.replace(":", "");
		strMac = strMac.replace("-", "");
		strMac = strMac.trim();
		strMac = strMac.toLowerCase(Locale.getDefault());

		return strMac;
	}

	/**
	 * @param strDateTime yyyymmddhhmmss
	 * @return yyyy-mm-dd hh:mm:ss
	 * @throws Exception
	 */
	public static String getStrDateTime(String strDateTime) throws Exception {
		// Needs at least 12 chars; seconds take everything from index 12 on, so a 13-char input
		// yields a one-digit seconds field.
		String strFormat = "%s-%s-%s %s:%s:%s";
		String result = String.format(strFormat, strDateTime.substring(0, 4), strDateTime.substring(4, 6), strDateTime.substring(6, 8),
												 strDateTime.substring(8, 10), strDateTime.substring(10, 12), strDateTime.substring(12));

		return result;
	}

	/**
	 * @param bytes
	 * @return Major Dec
	 */
	public static int getMajor(byte[] bytes) {
		// Bytes 25 and 26 read big-endian as an unsigned value from 0 to 65535: 0x01 0x2C gives
		// 300. The array must hold at least 27 bytes.
		byte[] tmp = new byte[2];
		tmp[0] = bytes[25];
		tmp[1] = bytes[26];
		
		return Integer.valueOf(toHexString(tmp), 16); 
	}

	/**
	 * @param bytes
	 * @return Minor Dec
	 */
	public static int getMinor(byte[] bytes) {
		// Same reading for bytes 27 and 28.
		byte[] tmp = new byte[2];
		tmp[0] = bytes[27];
		tmp[1] = bytes[28];
		
		return Integer.valueOf(toHexString(tmp), 16); 
	}

	/**
	 * @param bytes
	 * @return TxPower Dec
	 */
	public static int getTxPower(byte[] bytes) {
		// Byte 29 is returned signed, so 0xC5 yields -59.
		return bytes[29];
	}

	public static String toHexString(byte b) {
	  final StringBuilder r = new StringBuilder(2);
	  // High nibble first; masking with 0xF0 before the shift keeps the sign-extended bits out of
	  // the index.
	  r.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	  return r.toString();
	}
	
	public static byte[] getHexToByteArray(String hex){
	     if (null==hex || 0==hex.length()) 
	          return null;
	 
	     // An odd length drops the last char, and non-hex pairs throw NumberFormatException.
	     // Values above 0x7F wrap negative: FF gives -1.
	     byte[] ba = new byte[hex.length()/2];
	 
	     for(int i=0;i<ba.length;i++){
	          ba[i] = (byte)Integer.parseInt(hex.substring(2*i,(2*i)+2),16);
	     }
	 
	     return ba;
	}
	
    public static String getBinaryToHex(String _binary){
    	// Parsed as an int, so more than 31 significant bits throws; the output is lowercase hex
    	// without leading zeros.
    	return Integer.toHexString(Integer.parseInt(_binary, 2));    	
    }

    public static String getHexToBinary(String _hex){
    	// Leading zeros are dropped: 0F gives 1111.
    	return Integer.toBinaryString(Integer.parseInt(_hex, 16));
    }
    
    public static String getByteArraytoBinary(byte bytes[]){
    	StringBuffer stringbuffer = new StringBuffer();
    	for(int i = 0; i < bytes.length; i++){
    		for(int j = 0; j < 8; j++){
    			short mask = 255;
    			// Shifting left by j, masking to 8 bits and keeping bit 7 reads the bits
    			// most-significant first, so 0x05 yields 00000101.
    			int bit = bytes[i] << j;
    			bit &= mask;
    			bit >>>= 7;
    			stringbuffer.append((short)bit);
    		}  
    	}
    	
    	return stringbuffer.toString();
    }
    
    /**
     * @param bytes
     * @return hex string
     */
    public static String toHexString(byte[] bytes) {
	    if (bytes == null) {
	      return null;
	    }
	    // Two uppercase chars per byte with no separators; null gives null and an empty array
	    // gives an empty string.
	    final StringBuilder r = new StringBuilder(2 * bytes.length);
	    for (byte b : bytes) {
	      r.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	    }
	    
	    return r.toString();
	}

    /**
     * @param rssi
     * @param txpower
     * @return 신호 거리 
     */
    public static float getDistance(float rssi, int txpower){    	
    	// Amplitude ratio 10^((txpower - rssi)/20) with no unit applied: txpower -59 and rssi -79
    	// give 10^(20/20) = 10.
    	float ratio_dB = txpower - rssi;
    	float ratio_linear = (float) Math.pow(10,ratio_dB/20.0f);

    	return ratio_linear;
    }

    /**
     * @param rssi
     * @param txpower
     * @return 신호 거리 (m)
     */
    public static double getSpace(float rssi, int txpower){
    	double result = -1;
    	// An RSSI of exactly zero returns -1.
    	if(rssi == 0){
    		return result;
    	}

    	// With rssi -70 and txpower -59, txRatio is about 1.19, so the second branch is taken.
    	double txRatio = rssi / txpower;
    	// |rssi|^3 mod 10, plus 0.96, over 150: for rssi -70, 343000 % 10 = 0, so the factor is
    	// 0.96/150 = 0.0064.
    	double decimalPoint =  Math.pow(Math.abs(rssi), 3);
    	decimalPoint = decimalPoint % 10;
    	decimalPoint += 0.96;

    	decimalPoint /= 150; // 조정비율
    	if(txRatio <= 1){
    		result = Math.pow(txRatio, 9.98);    		
    		result *= decimalPoint;
    		// Rounds to two decimals through a US-locale string so the decimal point parses back.
    		result = Double.parseDouble(String.format(Locale.US, "%.2f", result));
    	}else{
    		result = Math.pow(txRatio, 7.71);
    		result *= 0.89978;
    		result += 0.103;
    		result *= decimalPoint;
    		result = Double.parseDouble(String.format(Locale.US, "%.2f", result));
    	}

    	return result;
    }


    /***
     * 디바이스에 대한 고유 아이디 값
     * @param context 해당 uuid를 가져오기 위한 컨텍스트.
     * @return uuid (string)
     */
	public static String getDeviceId(Context context) {
		// ANDROID_ID's hash fills the high 64 bits; the model-plus-SDK hash sits in the upper 32
		// bits of the low half, ORed with the serial's hash, and a negative serial hash is
		// sign-extended, setting all of those upper bits.
		String m_szDevIDShort = String.valueOf(Build.MODEL) +
				Build.VERSION.SDK_INT;

		String m_szSerial = Build.SERIAL;

		UUID devUuid = null;


		devUuid = new UUID(
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID).hashCode(), ((long) m_szDevIDShort.hashCode() << 32)
				| m_szSerial.hashCode()
		);

		return devUuid.toString();
	}

    /**
     * @param bytes
     * @return int
     */
    public static int getByteArrayToDecimal(byte[] bytes){    	
    	// Parses the whole hex text as a signed int, so an empty array, more than 4 bytes, or 4
    	// bytes with the top bit set throws NumberFormatException.
    	return Integer.parseInt(toHexString(bytes), 16);
    }

	/**
	 * @param aByte
	 * @return int
	 */
	public static int getByteArrayToShort(byte[] aByte){
		int ONE_BYTE = 8;

		// Two bytes, big-endian, to 0 to 65535; the masks undo sign extension: 0xFF 0x10 gives
		// 65296.
		return (0xFF00 & (aByte[0] << ONE_BYTE)) |
				(0x00FF & (aByte[1]));
	}
    
    /**
     * @param strEmail
     * @return boolean
     */
    public static boolean checkEmail(CharSequence strEmail) {
    	String expression ="^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
    	CharSequence inputStr = strEmail;
    	Pattern pattern = Pattern.compile(expression);
    	Matcher matcher = pattern.matcher(inputStr);
    	
    	if(matcher.matches()){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * @return Current Time String
     */
    public static String strCurrentTime(){
	    @SuppressWarnings("deprecation")
		String strCurrentTimeStamp = DateFormat.format("yyyy-MM-dd_hh-mm-ss", System.currentTimeMillis()).toString();	    
	    
	    return strCurrentTimeStamp;	    
    }
    
    public static int pxToDp(Context context, int px) {
	Resources resources = context.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	// Uses xdpi, the physical horizontal density, over the 160 baseline: xdpi 320 turns 100 px
	// into 50 dp.
	int dp = Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	return dp;
    }
    
    public static int dpToPx(Context context, int dp) {
	Resources resources = context.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	// Inverse of pxToDp with the same ratio; rounding can make a round trip differ by one.
	int px = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	return px;
    }

    public static String isStrNull(String strText){
    	// Null, empty, or any casing of null with surrounding spaces gives null; other text is
    	// returned untrimmed.
    	if(TextUtils.isEmpty(strText) ||
			"null".equals(strText.trim().toLowerCase(Locale.getDefault()))){
    		return null;
		}

		return strText;
	}
    
    public static int isIntNull(String strText){
		try {
			// Null or non-numeric text is logged and gives -2, which a literal -2 also gives.
			int ret = Integer.valueOf(strText);
			return ret;
		} catch (Exception e) {			
			MyLogger.print(e);
		}
		
		return -2;		
	}
    
    public static boolean isServiceAvailable(Context context, String strServiceName){
    	ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    	MyLogger.printLog(null, "[Util][isServiceAvailable] strServiceName[" + strServiceName  +"]");
    	
    	// Compares full class names of the running services and stops at the first match.
    	for(RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){	    				
			if(strServiceName.equals(service.service.getClassName())){				
				return true;
			}
		}
    	
    	return false;
    }

	/**
	 * App을 디버그 모드로 빌드된 상태인지
	 * @param context   해당 app에 대한환경 내용
	 * @return  디버깅 모드 여부
	 */
	public static boolean isDebugMode(Context context) {
		int flags = 0;
		try {
			PackageManager pm = context.getPackageManager();
			flags = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.flags;
		} catch (NameNotFoundException e1) {
			// A package that cannot be found counts as debuggable.
			return true;
		}

		// 디버킹 모드인 경우 flags가 2
		return (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static int getByteToDecimal(byte b)
	{
		// Unsigned value from 0 to 255: (byte) 0xC5 gives 197.
		return b & 0xff;
	}
}

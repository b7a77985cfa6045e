/*
 * Formats a point in time, given as a Date, as epoch milliseconds, or as a decimal string of
 * milliseconds, using one pair of formatters held in static fields and shared by every call. All
 * three overloads first make sure the cached formatters match the requested locale. If the locale
 * is new they rebuild both formatters; otherwise they reapply the chosen pattern to the cached
 * SimpleDateFormat. The short pattern gives a numeric date with 24-hour time. The long pattern
 * puts the locale's long date in front of a 12-hour time with its AM/PM marker.
 */
package com.talvetix.utils.dateformat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WitchesDate {
	//원하는 시스템 시간 요청시
	private static final String PATTERN_SHORT = "yyyy.MM.dd HH:mm:ss";
	
    //오전 오후 구분 전 후
	private static final String PATTERN_LONG = "a hh:mm:ss";

	/**
	 * Callers select a pattern by comparing against DATE_PATTERN_LONG only, so 1 or any other
	 * value other than 0 selects the short pattern.
	 */
	public static final int DATE_PATTERN_SHORT = 1;
	public static final int DATE_PATTERN_LONG = 0;
	
	/**
	 * Long-style, date-only formatter for the cached locale; it is used only when the long pattern
	 * is requested.
	 */
	private static DateFormat mDateFormat;
	private static SimpleDateFormat mSimpleDateFormat;
	
	/**
	 * Locale the cached formatters were built for; a different locale on a later call triggers a
	 * rebuild of both formatters.
	 */
	private static Locale mLocale;
	
	public WitchesDate(){
		
	}
	
	public static String getSimpleDateFormatted (Locale locale, Date date, int format_pattren){
		
		if(mSimpleDateFormat == null){
			mLocale = locale;
			mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
			
			// The first call decides the initial pattern; later calls with the same locale switch
			// it through applyPattern.
			mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
		}else{
			// Formatters are rebuilt only when the locale differs.
			if(!mLocale.equals(locale)){
				mLocale = locale;
				mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
				
				mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
			}else{
				// The same SimpleDateFormat instance serves both patterns, so its pattern must be
				// reapplied on every call, or it would keep whichever pattern the previous caller
				// chose.
				mSimpleDateFormat.applyPattern(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT);
			}
		}
		
		// For the long pattern the date and time parts are joined with one space, e.g. in US
		// English a Date on January 5, 2020 at 15:04:05 gives "January 5, 2020 PM 03:04:05"; the
		// short pattern gives "2020.01.05 15:04:05".
		return format_pattren == DATE_PATTERN_LONG? mDateFormat.format(date) + " " + mSimpleDateFormat.format(date) : mSimpleDateFormat.format(date); 
	}
	
	public static String getSimpleDateFormatted (Locale locale, long date, int format_pattren){
		
		if(mSimpleDateFormat == null){
			mLocale = locale;
			mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
			
			mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
		}else{
			if(!mLocale.equals(locale)){
				mLocale = locale;
				mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
				
				mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
			}else{
				mSimpleDateFormat.applyPattern(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT);
			}
		}
		
		return format_pattren == DATE_PATTERN_LONG? mDateFormat.format(new Date(date)) + " " + mSimpleDateFormat.format(new Date(date)) : mSimpleDateFormat.format(new Date(date)); 
	}		

	public static String getSimpleDateFormatted (Locale locale, String date, int format_pattren){
		
		if(mSimpleDateFormat == null){
			mLocale = locale;
			mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
			
			mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
		}else{
			if(!mLocale.equals(locale)){
				mLocale = locale;
				mDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
				
				mSimpleDateFormat = new SimpleDateFormat(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT, locale);
			}else{
				mSimpleDateFormat.applyPattern(format_pattren == DATE_PATTERN_LONG? PATTERN_LONG : PATTERN_SHORT);
			}
		}
		
		// The string must be a decimal count of milliseconds: Long.valueOf throws
		// NumberFormatException on null, blank or non-numeric input, and here it parses the same
		// string twice in long mode.
		return format_pattren == DATE_PATTERN_LONG? mDateFormat.format(new Date(Long.valueOf(date))) + " " + mSimpleDateFormat.format(new Date(Long.valueOf(date))) : mSimpleDateFormat.format(new Date(Long.valueOf(date))); 
	}	
}

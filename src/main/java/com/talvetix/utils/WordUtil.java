/*
 * Hangul syllables from 0xAC00 come in groups of 28; remainder 0 means no final consonant, so
 * 0xAC00 gives false.
 */
package com.talvetix.utils;

public class WordUtil {

	/**
	 * 종성이 있으면 true를 리턴
	 * @param str
	 * @return
	 */
	public static boolean isFinalConsonant (String str){
      char chars = str.charAt(str.length() - 1);
      if (0xAC00 > chars){
    	  return true;
      }
      if ( (char)((chars - 0xAC00) % 28 + 0x11A7) == (char)0x11A7){
    	  return false;
      }
      return true;
	}
}

package com.dw.data;

import android.util.Base64;

/** Base64 decoding of the symbols and layers carried in the server's JSON. */
public class Base64Utils {
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}

/*
 * Builds a request URL by appending name/value pairs, in insertion order, to a base string. setURL
 * and setParameter can be called in any order, and getURL assembles the result on each call
 * without changing state.
 */
package com.talvetix.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Parameter_Helper
{
// Attributes ==============================================================
	private boolean isFist;
	private LinkedHashMap<String, String> mParameter;
	private String mURL;

// Constructors ============================================================
	public Parameter_Helper()
	{
		isFist = true;
		mParameter = new LinkedHashMap<String, String>();
		mURL = "";
	}

	public Parameter_Helper(boolean b)
	{
		isFist = b;
		mParameter = new LinkedHashMap<String, String>();
		mURL = "";
	}

	/**
	 * 리스트를 비운다.
	 */
	public void clear()
	{
		mParameter.clear();
	}

	public void setParameter(String name, String value)
	{
		mParameter.put(name, value);
	}

	public void removeParameter(String name)
	{
		mParameter.remove(name);
	}

	public String getParameter(String name)
	{
		return mParameter.get(name);
	}

	public void setURL(String url)
	{
		mURL = url;
	}

	public String getURL()
	{
		StringBuffer parameter = new StringBuffer();
		Iterator<String> key;
		int index = 0;
		key = mParameter.keySet().iterator();
		while (key.hasNext())
		{
			String name = key.next();
			String value = mParameter.get(name);
			// Null values are skipped and do not advance index, so the next pair with a value
			// still gets the "?".
			if (value == null)
				continue;

			// With isFist false, every pair starts with "&": base "x" plus a=1 gives "x&a=1".
			if ((isFist == true) && (index == 0))
			{
				parameter.append("?");
			}
			else
			{
				parameter.append("&");
			}

			String encode;
			try
			{
				// Names are appended raw. Values are UTF-8 encoded, then "+" and "*" become "%20"
				// and "%2A": "a b*" gives "a%20b%2A".
				encode = URLEncoder.encode(value, "utf-8");
				encode = encode.replace("+", "%20");
				encode = encode.replace("*", "%2A");
				encode = encode.replace("%7E", "~");
			} catch (UnsupportedEncodingException e)
			{
				encode = mParameter.get(name);
			}
			parameter.append(name);
			parameter.append("=");
			parameter.append(encode);
			index++;
		}

		return (mURL + parameter.toString());
	}
}

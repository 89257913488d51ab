package com.quavivia.android.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers for building request urls.
 */
public class StringUtils {
	/**
	 * A url query value, UTF-8 url-encoded; null gives "".
	 */
	public static String encodeParams(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
}

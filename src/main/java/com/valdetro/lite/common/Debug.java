/*
 * Sends debug messages to Logcat only while the isDebug constant is true; print discards its
 * argument.
 */
package com.valdetro.lite.common;

import android.util.Log;

public class Debug {

	public static final boolean isDebug = false;

	public static void log(String className, String content) {
		if (isDebug) {
			Log.d(className, content);
		}

	}

	public static void print(Object content) {
	}

}

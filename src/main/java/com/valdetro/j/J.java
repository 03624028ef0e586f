/*
 * Loads the native library "core" once, when the class initializes, and exposes five native calls
 * that each return a String.
 */
package com.valdetro.j;

public class J {
	static {
		System.loadLibrary("core");
	}

	public native String getCore();

	public native String getBrush(int index);

	public native String rec(String[] data);

	public native String getStyle(int index);

	public native String r(int index);
}

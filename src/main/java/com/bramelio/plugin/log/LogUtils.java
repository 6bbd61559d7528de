package com.bramelio.plugin.log;

import android.util.Log;

public final class LogUtils {

	public static void i(String message) {
		// Every message goes out at info level under the single tag BramelioPlugin.
		Log.i("BramelioPlugin", message);
	}
}

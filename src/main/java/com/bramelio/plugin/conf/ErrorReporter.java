package com.bramelio.plugin.conf;

import android.util.Log;

public final class ErrorReporter {

	public static void report(Throwable e) {
		Log.e("BramelioPlugin", String.valueOf(e.getMessage()), e);
	}
}

package com.bramelio.plugin.core.task;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The paying activity, on which the tasks show their progress.
 */
public class TaskContext {

	private final Activity activity;

	private ProgressDialog progressDialog;

	public TaskContext(Activity activity) {
		this.activity = activity;
	}

	public void showProgress(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		});
	}

	/**
	 * Runs on the UI thread, where the progress dialog lives.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}

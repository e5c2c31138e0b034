/*
 * AsyncTask base that times each run from onPreExecute to onPostExecute, dismisses a dialog set by
 * a subclass when the task ends, and logs the elapsed milliseconds or a cancel notice under
 * taskName().
 */
package com.mitera.waterdrop.lib.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.mitera.waterdrop.lib.log.Logger;

public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result>  {

	protected Dialog dialog;
	protected Exception exception;
	private long beginTime = 0;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		beginTime = System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// Cancelled runs skip the timing log; beginTime is reset only after a run that completed.
		if (!isCancelled()){
			Logger.d(taskName()," 执行时间：",(System.currentTimeMillis() - beginTime),"ms");
			beginTime = 0;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Logger.d(taskName(),"---关闭!");
	}
	protected abstract String taskName();
}

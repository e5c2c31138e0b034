/*
 * Forwards the task's lifecycle to a caller-supplied handler: execute(handler, params) stores the
 * handler, then the pre-execute, progress and post-execute callbacks pass on start, progress, and
 * either failure or finish. Without this execute overload the handler stays null and every
 * callback skips it.
 */
package com.mitera.waterdrop.lib.task;

import android.os.AsyncTask;
import android.os.Build;

import com.mitera.waterdrop.lib.config.BaseConfigure;

public abstract class BaseHandlerAsyncTask<Params, Progress, Result> extends
		BaseAsyncTask<Params, Progress, Result> {
	private AsyncTaskHandler<Params, Progress, Result> taskHandler;

	protected RefreshType refreshType = RefreshType.NormalRefresh;

	/**
	 * 启动异步任务,并返回任务本身。
	 * @param handler 处理句柄
	 * @param params 启动异步任务的参数
	 */
	public AsyncTask<Params, Progress, Result> execute(
			AsyncTaskHandler<Params, Progress, Result> handler, Params... params) {
		this.taskHandler = handler;
		// Above API level 11 the task runs on the configured shared executor. Lower levels fall
		// back to the plain execute path.
		if (Build.VERSION.SDK_INT > 11) {
			return super.executeOnExecutor(
					BaseConfigure.FULL_TASK_EXECUTOR, params); // 并发执行
		} else {
			return super.execute(params);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (taskHandler != null) {
			taskHandler.onTaskStart();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Failure is decided by the inherited exception field, not by the result. A task that
		// recorded an exception reports failure even when it returns a non-null result.
		if (exception != null && taskHandler != null) {
			taskHandler.onTaskFailed(result, exception);
		} else if (taskHandler != null) {
			taskHandler.onTaskFinish(result);
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		if (taskHandler != null) {
			taskHandler.onTaskProgress(values);
		}
	}

	/**
	 * @param refreshType
	 *            the refreshType to set
	 */
	public void setRefreshType(RefreshType refreshType) {
		this.refreshType = refreshType;
	}

}

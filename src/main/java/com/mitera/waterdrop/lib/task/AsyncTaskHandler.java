/*
 * Callback contract for a task's lifecycle: start, progress updates, success with its result, and
 * failure with the result and the exception.
 */
package com.mitera.waterdrop.lib.task;

public interface AsyncTaskHandler<Params, Progress, Result>{
	/**
	 * 
	 * Description:任务开始之前
	 */
	public void onTaskStart();
	/**
	 * 
	 * Description:任务改变 
	 */
	public void onTaskProgress(Progress... values);
	/**
	 * 
	 * Description:任务成功 
	 */
	public void onTaskFinish(Result result);
	/**
	 * 
	 * Description:任务失败
	 */
	public void onTaskFailed(Result result,Exception e);
}

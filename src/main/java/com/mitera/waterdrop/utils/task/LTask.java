package com.mitera.waterdrop.utils.task;

/**
 * Pairs a label with a Runnable that LTaskManager queues and later executes.
 */
public class LTask {

	private String tag;
	private Runnable runnable;
	
	public LTask(String tag, Runnable runnable){
		this.tag = tag;
		this.runnable = runnable;
	}
	
	public String tag(){
		return tag;
	}
	
	public Runnable runnable(){
		return runnable;
	}
}

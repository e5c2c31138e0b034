/*
 * Queues tasks first-in first-out and drains them from a polling loop. start runs
 * LTaskManagerThread on a new thread; that loop takes tasks with getTask and hands them to its
 * thread pool. The loop keeps going while isStart is true. stop clears the flag and discards any
 * queued tasks. All queue access locks on the list itself.
 */
package com.mitera.waterdrop.utils.task;

import java.util.LinkedList;

public class LTaskManager {
    
    private boolean start = false;
    
    private LTaskManagerThread taskManagerThread;
    
    /**
     * Shared between callers and the polling thread, and guarded by its own monitor.
     */
    private LinkedList<LTask> tasks = new LinkedList<>();
    
    public void addTask(LTask task){
        
        synchronized (tasks) {
            tasks.addLast(task);
        }
        
    }
    
    /**
     * Removes and returns the oldest task, or returns null when the queue is empty.
     */
    public LTask getTask(){
        
        synchronized (tasks) {
            
            LTask task = null;
            
            if(tasks != null && tasks.size() > 0){
                
                task = tasks.removeFirst();
                
            }
        
            return task;
            
        }
    }
    
    /**
     * LTask does not override equals, so only the same instance is removed.
     */
    public void rmTask(LTask task){
        
        synchronized (tasks) {
            
            if(tasks != null && tasks.size() > 0){
                
                tasks.remove(task);
                
            }
        
            return;
            
        }
        
    }
    
    /**
     * Each call starts another thread running the current loop object, and the object is created
     * only when none is held.
     */
    public void start(){
        
        start = true;
        
        if(taskManagerThread == null){
        
            taskManagerThread = new LTaskManagerThread(this);
            
        }
        
        new Thread(taskManagerThread).start();
        
    }
    
    /**
     * Tasks still in the queue are discarded, not run.
     */
    public void stop(){
        
        start = false;
        
        synchronized (tasks) {
            tasks.clear();
        }
        
        taskManagerThread = null;
        
    }
    
    /**
     * Stops only while the queue is empty, checked under its lock, so a task added just before
     * the polling thread's idle stop is kept.
     */
    boolean stopIfIdle(){
        
        synchronized (tasks) {
            
            if (tasks.size() > 0) {
                
                return false;
                
            }
            
            stop();
            
            return true;
            
        }
        
    }
    
    public boolean isStart(){
        
        return start;
        
    }

}

package com.mitera.waterdrop.utils.task;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Polls the manager about every 100 ms and submits each task to a pool of 5 threads, so at most 5
 * tasks run at once.
 */
class LTaskManagerThread implements Runnable {

    private static final String TAG = LTaskManagerThread.class.getName();

    private static final int SLEEP_TIME = 100;

    private static final int POOL_SIZE = 5;

    private LTaskManager taskManager;

    private ExecutorService pool;

    LTaskManagerThread(LTaskManager taskManager) {

        this.taskManager = taskManager;
        
        this.pool = Executors.newFixedThreadPool(POOL_SIZE);

    }

    public void run() {

        Log.d(TAG, "进入线程循环");

        long start_time;

        long stop_time;

        long use_time;

        int index = 0;
        
        while (taskManager.isStart()) {

            LTask task = taskManager.getTask();
            
            
            // When no task is found start and stop times are equal, so the full 100 ms is slept.
            start_time = System.currentTimeMillis();

            stop_time = start_time;

            if (task != null) {

                pool.execute(task.runnable());

                stop_time = System.currentTimeMillis();

                // Any task resets the idle counter, so only an unbroken idle stretch stops the
                // manager.
                index = 0;

            } else {
                index++;
            }

            use_time = stop_time - start_time;

            // Keeps each loop near 100 ms; a slow submission longer than that skips the sleep.
            if (use_time < SLEEP_TIME) {

                try {

                    Thread.sleep(SLEEP_TIME - use_time);

                } catch (Exception e) {

                    Log.d(TAG, "sleep", e);

                }

            }

            // After 101 empty polls, roughly ten seconds, the manager stops itself unless a task came
            // in meanwhile; a later addTask needs another start call.
            if (index > 100 && taskManager.stopIfIdle()) {

                Log.d(TAG, "该线程已停止循环");

                taskManager.stop();

                break;

            }

        }

        // Shutdown happens only when the manager is stopped; the pool belongs to this runnable and
        // is not reused after this.
        if (!taskManager.isStart()) {

            Log.d(TAG, "线程池被回收");

            // Disable new tasks from being submitted
            pool.shutdown();

            // Waits up to 60 s for running tasks, then interrupts them and waits up to 60 s more,
            // so this thread may block for about two minutes.
            try {
                // Wait a while for existing tasks to terminate
                if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {

                    // Cancel currently executing tasks
                    pool.shutdownNow();

                    // Wait a while for tasks to respond to being cancelled
                    if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                        System.err.println("Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                pool.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }

        }

    }

}

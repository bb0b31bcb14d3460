package com.lordavia.videoedit.media;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, each after its delay, one at a time.
 */
public class TaskRunner {
    /**
     * One thread serves every task, so a long task holds back the rest.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /** id and serial name the task for its caller; tasks here all run on one thread in turn. */
    public abstract static class Task implements Runnable {
        private final long delayMs;

        /**
         * id and serial are not kept.
         */
        public Task(String id, long delayMs, String serial) {
            this.delayMs = delayMs;
        }

        public abstract void doWork();

        @Override
        public void run() {
            doWork();
        }
    }

    public static void execute(Task task) {
        // The delay counts from this call.
        EXECUTOR.schedule(task, task.delayMs, TimeUnit.MILLISECONDS);
    }
}

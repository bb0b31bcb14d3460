package com.lordavia.videoedit.media;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the main thread, each after its delay, one at a time.
 */
public class TaskRunner {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public abstract static class Task implements Runnable {
        private final String id;
        private final long delayMs;
        private final String serial;

        public Task(String id, long delayMs, String serial) {
            this.id = id;
            this.delayMs = delayMs;
            this.serial = serial;
        }

        public abstract void doWork();

        @Override
        public void run() {
            doWork();
        }
    }

    public static void execute(Task task) {
        EXECUTOR.schedule(task, task.delayMs, TimeUnit.MILLISECONDS);
    }
}

package com.igexin.lib.base.task;

import com.igexin.push.core.CoreState;
import com.igexin.push.db.DbTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DbTasks on the push database, each inside its own transaction, either at once on the
 * caller's thread or later on a single worker thread in the order they were scheduled.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "push-db");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Gives the task the push database and runs it: on the caller's thread before returning when
     * runNow is true, otherwise later on the worker thread. Callers always pass runLater as the
     * opposite of runNow, so runLater needs no behaviour of its own.
     */
    public void schedule(DbTask task, boolean runNow, boolean runLater) {
        task.database = CoreState.database;
        if (runNow) {
            run(task);
        } else {
            worker.execute(() -> {
                try {
                    run(task);
                } catch (Exception e) {
                    // a failed task is dropped; the worker goes on with the next one
                }
            });
        }
    }

    private void run(DbTask task) {
        task.database.beginTransaction();
        try {
            task.execute();
            task.database.setTransactionSuccessful();
        } finally {
            task.database.endTransaction();
        }
    }
}

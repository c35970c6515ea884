package xcrash.core;

import com.sy.perfermence.utils.TaskExecutor;

/**
 * The crash SDK's own background thread; a failing task does not stop the others.
 */
public class WorkerPool extends TaskExecutor {
    private static final WorkerPool instance = new WorkerPool();

    public static WorkerPool getInstance() {
        return instance;
    }

    public void enqueue(Runnable task) {
        // Only hands the task to TaskExecutor.execute; threading and ordering are that executor's.
        execute(task);
    }
}

package com.idejian.LangYRead.dFdgFddg;

import com.idejian.LangYRead.dFdgFgFF.Task;
import com.idejian.LangYRead.dFdgFgFF.TaskCallback;

/** Runs background tasks. */
public class TaskManager {
    private static final TaskManager sInstance = new TaskManager();

    public static TaskManager getInstance() {
        return sInstance;
    }

    /** Runs the task in the background and tells the callback its result. */
    public void submit(final Task task, final TaskCallback callback) {
        new Thread(() -> {
            Object result = task.run();
            callback.update(task, result != null, result);
        }).start();
    }
}

package com.idejian.LangYRead.dFdgFgFF;

/** Told when a task ends. */
public interface TaskCallback {
    void update(Task task, boolean isOK, Object obj);
}

package com.idejian.LangYRead.dFdgFgFF;

/** A background task: its work gives a result, null when it failed. */
public class Task {
    public Object run() {
        return null;
    }
}

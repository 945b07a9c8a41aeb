package com.idejian.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's status reporter (analytics): queues each status and, on flush, moves the queue
 * to a local record; nothing is sent.
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    private final List<String> queued = new ArrayList<>();
    private final List<String> flushed = Collections.synchronizedList(new ArrayList<String>());

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void reportStatus(String sessionId, int code, String msg, long timeMillis, boolean success) {
        queued.add(code + " " + sessionId + " " + success + (msg.isEmpty() ? "" : " " + msg));
    }

    public synchronized void flush() {
        flushed.addAll(queued);
        queued.clear();
    }

    /** The flushed statuses, oldest first, as "code sessionId success [msg]". */
    public List<String> getFlushed() {
        return flushed;
    }
}

package com.idejian.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's event dispatch (analytics): records each event locally and sends nothing.
 */
public class EventDispatcher {

    private static final List<String> sDispatched = Collections.synchronizedList(new ArrayList<String>());

    public static void dispatch(EventCode code, Map<String, Object> params) {
        sDispatched.add(code.name() + " " + params);
    }

    /** The recorded events, oldest first, as "CODE {params}". */
    public static List<String> getDispatched() {
        return sDispatched;
    }
}

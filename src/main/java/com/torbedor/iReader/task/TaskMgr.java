package com.torbedor.iReader.task;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

/**
 * The user's reading tasks: uploads today's reading time to the server, which counts it towards the
 * user's reading totals.
 */
public class TaskMgr {

    private static final TaskMgr INSTANCE = new TaskMgr();

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    public void uploadTasks() {
        if (!Account.getInstance().hasLogin()) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (event != HttpChannel.EVENT_DATA) {
                LOG.E("TaskMgr", "upload failed: " + obj);
            }
        });
        String url = Util.pinUrlParam(URL.URL_MINE_TASK, "read_time=" + Util.getTodayReadingTime());
        channel.getUrlString(URL.appendURLParam(url));
    }
}

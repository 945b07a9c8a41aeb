package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;

/**
 * Starts cloud shelf syncs.
 */
public class CloudSyncFactory {

    public static CloudSyncFactory create() {
        return new CloudSyncFactory();
    }

    /** Starts a sync of the books changed since {@code since} (0: all of them). */
    public CloudSyncTask startSync(ICloudBookShelfListener<CloudBook> listener, long since) {
        CloudSyncTask task = new CloudSyncTask(listener, since);
        task.start();
        return task;
    }
}

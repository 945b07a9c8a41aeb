/*
 * Keeps the latest config's resource items in one shared instance, and updateItems swaps in a
 * read-only copy of the list it is given.
 */
package com.idejian.storage.config;

import com.idejian.resource.ConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the resource items of the latest fetched config.
 */
public final class ConfigRepository {

    public static final ConfigRepository INSTANCE = new ConfigRepository();

    /**
     * Volatile, so a list swapped in on one thread is seen by readers on others; it starts empty.
     */
    private volatile List<ConfigItem> items = Collections.emptyList();

    private ConfigRepository() {
    }

    public static ConfigRepository getDefault(ConfigRepository holder) {
        return holder;
    }

    public void updateItems(List<ConfigItem> newItems) {
        // Copies first, so later changes to the caller's list do not reach the stored one; a null
        // list throws NullPointerException from the ArrayList constructor.
        items = Collections.unmodifiableList(new ArrayList<>(newItems));
    }
}

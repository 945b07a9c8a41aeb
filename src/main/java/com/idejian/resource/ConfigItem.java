/*
 * Holds one resource entry of a fetched config as four immutable strings, set once by the
 * constructor and read through public fields.
 */
package com.idejian.resource;

/**
 * One resource of the fetched config's list.
 */
public class ConfigItem {

    public final String id;
    public final String url;
    public final String checksum;
    public final String remark;

    public ConfigItem(String id, String url, String checksum, String remark) {
        this.id = id;
        this.url = url;
        this.checksum = checksum;
        this.remark = remark;
    }
}

/*
 * Holds only the plugin name given at construction, which never changes.
 */
package com.torbedor.iReader.plugin;

/** A plugin. */
public class AbsPlugin {
    public final String name;

    public AbsPlugin(String name) {
        this.name = name;
    }
}

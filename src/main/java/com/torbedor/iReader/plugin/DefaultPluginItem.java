package com.torbedor.iReader.plugin;

/** A plugin of the default kind. */
public class DefaultPluginItem extends PluginItem {
    public DefaultPluginItem(String name) {
        super(name);
    }
}

package com.torbedor.iReader.module.idriver;

/** An ad view callback. */
public interface Callback {
}

package com.torbedor.iReader.app;

import com.torbedor.stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Robolectric uses this in place of IreaderApplication in the tests and the host: it starts
 * stubs/server first, so the app's start already reaches it.
 */
public class TestIreaderApplication extends IreaderApplication {

    @Override
    public void onCreate() {
        try {
            StubServer.ensureStarted();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}

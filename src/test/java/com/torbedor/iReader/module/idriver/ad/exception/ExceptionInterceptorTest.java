/*
 * Checks that ExceptionInterceptor's handleException rethrows an ActivityNotFoundException whose
 * stack trace lies in a listed SDK package. The same exception type thrown elsewhere, and any
 * other exception type, return quietly.
 */
package com.torbedor.iReader.module.idriver.ad.exception;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.ActivityNotFoundException;

import org.junit.Test;

public class ExceptionInterceptorTest {

    @Test
    public void rethrowsOnlyActivityNotFoundFromTheListedSdks() throws Throwable {
        ActivityNotFoundException fromSdk = new ActivityNotFoundException("no browser");
        // A single frame whose class sits in a listed package is enough to place the throw inside
        // the SDK.
        fromSdk.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.anythink.core.Web", "open", "Web.java", 1)});
        try {
            ExceptionInterceptor.INSTANCE.handleException(fromSdk);
            fail();
        } catch (ActivityNotFoundException e) {
            assertSame(fromSdk, e);
        }
        // Created here, this exception carries the test's own stack trace, outside the listed
        // packages, so the call returns without throwing.
        ExceptionInterceptor.INSTANCE.handleException(new ActivityNotFoundException("elsewhere"));
        ExceptionInterceptor.INSTANCE.handleException(new IllegalStateException("other"));
    }
}

/*
 * Checks that ToastExceptionHandler swallows a BadTokenException thrown from Toast$TN.handleShow
 * on a thread named main. It also checks that the handler hands other throwables to the handler it
 * wraps, here a lambda that records what it got.
 */
package com.android.internal.util.exceptionHandler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToastExceptionHandlerTest {

    /**
     * Holds the throwable passed on to the wrapped handler; null means nothing was passed on.
     */
    private final AtomicReference<Throwable> handedOn = new AtomicReference<>();
    private final ToastExceptionHandler handler = new ToastExceptionHandler((t, e) -> handedOn.set(e));

    private Thread crashOn(String name, Throwable error) throws InterruptedException {
        // Each crash runs on its own daemon thread, so a handler call that never returns blocks
        // neither the test nor the JVM's exit; join waits at most 500 ms.
        Thread thread = new Thread(() -> handler.uncaughtException(Thread.currentThread(), error), name);
        thread.setDaemon(true);
        thread.start();
        thread.join(500);
        return thread;
    }

    @Test
    public void toastBadTokenOnMainThreadKeepsTheThreadLooping() throws Exception {
        WindowManager.BadTokenException error = new WindowManager.BadTokenException("token gone");
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement("android.widget.Toast$TN", "handleShow", "Toast.java", 1)});
        Thread thread = crashOn("main", error);
        // The thread still being alive after the 500 ms join means the handler call has not
        // returned.
        assertTrue(thread.isAlive());
        assertNull(handedOn.get());
    }

    @Test
    public void otherThrowablesGoToTheOldHandler() throws Exception {
        RuntimeException crash = new RuntimeException("test catch crash");
        crashOn("main", crash);
        assertSame(crash, handedOn.get());

        WindowManager.BadTokenException notFromToast = new WindowManager.BadTokenException("dialog");
        notFromToast.setStackTrace(new StackTraceElement[]{new StackTraceElement("android.app.Dialog", "show", "Dialog.java", 1)});
        crashOn("main", notFromToast);
        assertSame(notFromToast, handedOn.get());
    }
}

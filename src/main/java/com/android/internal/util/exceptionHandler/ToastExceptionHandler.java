/*
 * Installs a process-wide default uncaught-exception handler that swallows WindowManager
 * BadTokenException crashes thrown from Toast code. It is installed only on API 24 and 25, and
 * only when ABTestUtil.isOpenJavaCrashAir() is true. When a crash on a thread whose name contains
 * "main" matches, the handler re-enters that thread's Looper loop so it keeps dispatching messages
 * instead of dying. Every other throwable is forwarded to the handler that was the default before
 * init() replaced it. init() runs its checks at most once per process.
 */
package com.android.internal.util.exceptionHandler;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToastExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "ToastExceptionHandler";
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Only the first caller to flip this from false to true runs the install logic. Later calls do
     * nothing, even if the experiment result or the default handler has changed since.
     */
    private static AtomicBoolean init = new AtomicBoolean(false);
    /**
     * The default handler captured at install time. It is null if none was set, and then
     * non-matching throwables are not forwarded anywhere.
     */
    private final Thread.UncaughtExceptionHandler mOldHandler;

    public ToastExceptionHandler(Thread.UncaughtExceptionHandler oldHandler) {
        mOldHandler = oldHandler;
    }

    public static void init() {
        if (init.compareAndSet(false, true)) {
            LOG.D(TAG, "ABTestUtil.isOpenJavaCrashAir() : " + ABTestUtil.isOpenJavaCrashAir());
            if (ABTestUtil.isOpenJavaCrashAir()) {
                LOG.D(TAG, "proxy exception handler Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                // This range admits exactly API levels 24 and 25.
                if (Build.VERSION.SDK_INT <= 25 && Build.VERSION.SDK_INT >= 24) {
                    Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
                    // Skips wrapping when a ToastExceptionHandler is already the default, so two
                    // proxies never stack.
                    if (!(oldHandler instanceof ToastExceptionHandler)) {
                        LOG.D(TAG, "proxy exception handler : ");
                        Thread.setDefaultUncaughtExceptionHandler(new ToastExceptionHandler(oldHandler));
                    }
                }
            }
        }
    }

    /**
     * A throwable is swallowed only when all four checks pass: both arguments are non-null, the
     * throwable's toString contains WindowManager$BadTokenException, the thread name contains
     * "main", and some stack frame's class name contains "Toast". A BadTokenException from showing
     * a Dialog with no such frame returns false and goes to mOldHandler.
     */
    private boolean interruptException(Thread thread, Throwable ex) {
        if (thread != null && ex != null && ex.toString().contains("WindowManager$BadTokenException") && thread.getName().contains("main")) {
            // This starts true, so if reading the stack trace throws, the exception is still
            // swallowed.
            boolean interrupt = true;
            try {
                StackTraceElement[] eles = ex.getStackTrace();
                boolean fromToast = false;
                if (eles != null) {
                    for (StackTraceElement ele : eles) {
                        if (ele.getClassName().contains("Toast")) {
                            fromToast = true;
                            break;
                        }
                    }
                }
                interrupt = fromToast;
            } catch (Exception e) {
                //ignore
            }

            LOG.D(TAG, "interrupt BadTokenException: " + thread.toString() + " , " + ex.toString() + (mOldHandler != null ? mOldHandler.toString() : "null oldHandler"));

            return interrupt;
        }
        return false;
    }

    private void resumeMainThreadLoop() {
        try {
            if (Looper.myLooper() == null) {
                // Looper.prepare throws if the thread already has a Looper, so it is called only
                // when none exists.
                Looper.prepare();
            }
            Looper.loop();
        } catch (Exception e) {
            // An exception escaping loop() is classified again through uncaughtException.
            uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (interruptException(t, e)) {
            resumeMainThreadLoop();
        } else {
            if (mOldHandler != null) {
                mOldHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Test helpers that crash on purpose. A BadTokenException from monitorBadTokenException passes
     * the Toast check because the class name ToastExceptionHandler$ErrorMonitor contains "Toast".
     * The RuntimeException from testReport fails the BadTokenException check and is forwarded.
     */
    public static class ErrorMonitor {
        public static void monitorBadTokenException() {
            throw new WindowManager.BadTokenException("模拟7.1 toast error");
        }

        public static void testReport() {
            throw new RuntimeException("test  catch crash");
        }
    }
}

/*
 * Bridges the SDK to an optional download component that is reached only by reflecting on a class
 * looked up by name, so this code builds and runs whether or not that component is linked in. Each
 * public method fetches the component's getInstance() result and forwards its arguments to a
 * method of the same name on it. If reflection fails, the call is logged and then does nothing,
 * returns null, or reports failure to the listener. bind builds a dynamic proxy for the
 * component's status listener interface and turns each callback into a call on the SDK's
 * GameDownloadStatusChangeListener. It copies the component's info objects into
 * GameDownloadShortInfo by reading their fields reflectively. The only shared state is the cached
 * availability flag.
 */
package com.ss.union.game.sdk.common.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ss.union.game.sdk.common.util.logger.DebugLogger;
import com.ss.union.game.sdk.common.util.reflect.ReflectException;
import com.ss.union.game.sdk.common.util.reflect.Reflector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GameDownloadManager {

    /**
     * Every public method looks this name up again on each call and depends on a class with this
     * name existing at runtime.
     */
    private static final String DOWNLOAD_MANAGER_CLASS = "com.ss.union.game.sdk.common.download.DownloadManager";

    /**
     * Set only once the class has been found. A miss is not cached, so hasDownloadComponent
     * repeats the lookup on every call until one succeeds.
     */
    private static boolean componentAvailable = false;

    public static String TAG = "Core_Common_GameDownloadManager";

    /**
     * Calls doInit(context) on the component singleton. Only ReflectException is caught here,
     * while the other methods catch any Throwable.
     */
    public static void init(Context context) {
        try {
            Reflector clazz = Reflector.onClass(DOWNLOAD_MANAGER_CLASS);
            clazz.call("getInstance").call("doInit", context);
        } catch (ReflectException e) {
            DebugLogger.e(TAG, "No Download component is connected... exception: " + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Reports whether the component class can be loaded, without creating or initialising it. A
     * true result is remembered in componentAvailable.
     */
    public static boolean hasDownloadComponent() {
        if (componentAvailable) return true;
        try {
            Reflector.onClass(DOWNLOAD_MANAGER_CLASS);
            componentAvailable = true;
            return true;
        } catch (ReflectException e) {
            return false;
        }
    }

    /**
     * Registers a status listener for one download with the component, passing id, url, name,
     * logExtra and eventTag through unchanged. If the listener interface class or the component
     * cannot be reached, the listener gets onDownloadFailed(null) at once instead of any callback.
     */
    public static void bind(Context context, long id, String url, String name, String logExtra, String eventTag,
            final GameDownloadStatusChangeListener listener) {
        try {
            Class<?> downloadStatusListenerClass = Class.forName("com.ss.android.download.api.download.DownloadStatusChangeListener");
            // Dispatches on the method name, and for most callbacks on the argument count too, so
            // the proxy works without compile-time access to the interface.
            InvocationHandler mDownloadStatusListenerInvocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // Object methods are answered from the proxy's identity, so the proxy can
                        // be logged, hashed and compared without reaching the SDK listener.
                        if (method.getName().equals("toString")) {
                            return proxy.getClass().toString() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        } else if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (method.getName().equals("equals") && method.getParameterTypes()[0] == Object.class) {
                            return (proxy == args[0]);
                        } else if (method.getName().equals("onIdle")) {
                            if (listener != null) {
                                listener.onIdle();
                            }
                            return null;
                        } else if (method.getName().equals("onDownloadStart") && args != null && args.length == 2) {
                            if (listener != null) {
                                listener.onDownloadStart();
                            }
                            return null;
                        } else if (method.getName().equals("onDownloadActive")) {
                            if (listener != null && args != null && args.length == 2) {
                                listener.onDownloadActive(toShortInfo(args[0]), (Integer) args[1]);
                            }
                            return null;
                        } else if (method.getName().equals("onDownloadPaused") && args != null && args.length == 2) {
                            if (listener != null) {
                                listener.onDownloadPaused(toShortInfo(args[0]), (Integer) args[1]);
                            }
                            return null;
                        } else if (method.getName().equals("onDownloadFailed") && args != null && args.length == 1) {
                            if (listener != null) {
                                listener.onDownloadFailed(toShortInfo(args[0]));
                            }
                            return null;
                        } else if (method.getName().equals("onInstalled") && args != null && args.length == 1) {
                            if (listener != null) {
                                listener.onInstalled(toShortInfo(args[0]));
                            }
                            return null;
                        } else if (method.getName().equals("onDownloadFinished") && args != null && args.length == 1) {
                            if (listener != null) {
                                listener.onDownloadFinished(toShortInfo(args[0]));
                            }
                            return null;
                        } else {
                            // Any unmatched method, or a known name with the wrong argument count,
                            // ends up here. The catch below turns it into onDownloadFailed(null).
                            throw new IllegalStateException("Method not implemented: " + method);
                        }
                    } catch (Throwable e) {
                        if (listener != null) {
                            listener.onDownloadFailed(null);
                        }
                        DebugLogger.e(TAG, "invoke method error" + method.getName() + " exception: " + android.util.Log.getStackTraceString(e));
                        return null;
                    }
                }
            };
            // The proxy is defined with this class's loader and implements only the component's
            // listener interface, which is the type the component's bind receives.
            Reflector.onClass(DOWNLOAD_MANAGER_CLASS).call("getInstance").call("bind", context, id, url, name, logExtra, eventTag,
                    Proxy.newProxyInstance(GameDownloadManager.class.getClassLoader(), new Class<?>[]{downloadStatusListenerClass}, mDownloadStatusListenerInvocationHandler)
            );
        } catch (Throwable e) {
            DebugLogger.e(TAG, "No Download component is connected... exception: " + Log.getStackTraceString(e));
            if (listener != null) {
                listener.onDownloadFailed(null);
            }
        }
    }

    /**
     * Starts a download through the component, passing the ids and url unchanged. Failures are
     * only logged, with no feedback to the caller.
     */
    public static void download(Activity activity, long appId, long suitId, long adId, long creativeId, String url, String eventTag) {
        try {
            Reflector clazz = Reflector.onClass(DOWNLOAD_MANAGER_CLASS);
            clazz.call("getInstance").call("download", activity, appId, suitId, adId, creativeId, url, eventTag);
        } catch (Throwable e) {
            DebugLogger.e(TAG, "No Download component is connected... exception: " + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null both when the component is missing and when it returns no info, so callers
     * cannot tell the two cases apart.
     */
    public static GameDownloadInfo getDownloadInfo(String url) {
        try {
            Reflector clazz = Reflector.onClass(DOWNLOAD_MANAGER_CLASS);
            return toDownloadInfo(clazz.call("getInstance").call("getDownloadInfo", url).get());
        } catch (Throwable e) {
            DebugLogger.e(TAG, "No Download component is connected... exception: " + android.util.Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Only the status is copied, read through the component object's getStatus() method.
     */
    private static GameDownloadInfo toDownloadInfo(Object inVal) {
        if (inVal != null) {
            GameDownloadInfo info = new GameDownloadInfo();
            info.status = (Integer) Reflector.on(inVal).call("getStatus").get();
            return info;
        }
        return null;
    }

    /**
     * Copies seven fields by name from the component's info object. A missing field or a type
     * mismatch throws, which inside the proxy becomes onDownloadFailed(null). A null input yields
     * an empty GameDownloadShortInfo rather than null, so callbacks always get an object.
     */
    private static GameDownloadShortInfo toShortInfo(Object inVal) {
        if (inVal != null) {
            GameDownloadShortInfo info = new GameDownloadShortInfo();
            info.id = (Long) Reflector.on(inVal).field("id").get();
            info.status = (Integer) Reflector.on(inVal).field("status").get();
            info.totalBytes = (Long) Reflector.on(inVal).field("totalBytes").get();
            info.currentBytes = (Long) Reflector.on(inVal).field("currentBytes").get();
            info.fileName = (String) Reflector.on(inVal).field("fileName").get();
            info.failStatus = (Integer) Reflector.on(inVal).field("failStatus").get();
            info.onlyWifi = (Boolean) Reflector.on(inVal).field("onlyWifi").get();
            return info;
        }
        return new GameDownloadShortInfo();
    }

    /**
     * Forwards the auto-install flag to the component. Without the component, the setting is
     * dropped after logging.
     */
    public static void setAutoInstall(Context applicationContext, boolean autoInstall) {
        try {
            Reflector.onClass(DOWNLOAD_MANAGER_CLASS).call("getInstance").call("setAutoInstall", applicationContext, autoInstall);
        } catch (Throwable e) {
            DebugLogger.e(TAG, "No Download component is connected... exception: " + android.util.Log.getStackTraceString(e));
        }
    }
}

/*
 * Registers the device with the vivo push service, binds the user's alias and lets push be
 * switched off again. initPush builds the PushClient, checks device support and then calls
 * turnOnPush; only a successful turn-on callback sets pushEnabled, and it also notifies
 * PushManager and PushReporter. setAlias and a real disablePush both need that flag: until it is
 * set, disablePush only records a pending request, which the turn-on callback then carries out. In
 * setAlias, two shared flags join the result of the asynchronous vivo bind with the result of the
 * server report. When the client cannot be created, the device is unsupported or turn-on fails,
 * control goes to handleFailure, and createNextAgent supplies the agent that follows this one.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.tools.LOG;

/**
 * vivo
 */
public class VIVOPushAgent extends PushAgent {

    private static final String TAG = "push_VIV0PushAgent";
    private PushClient pushClient;
    /**
     * Set when the vivo bind for the current setAlias call succeeds before the server report has
     * arrived; the report callback checks it.
     */
    private boolean bindSucceeded;
    /**
     * Set when the server report for the current setAlias call succeeds before the bind has
     * arrived; the bind callback checks it.
     */
    private boolean actionSucceeded;
    /**
     * Becomes true only in the turn-on callback with state 0; initPush, setAlias and disablePush
     * all check it.
     */
    private boolean pushEnabled = false;
    /**
     * Records a disablePush call made before push was on, so the turn-on callback can switch push
     * off right after it succeeds.
     */
    private boolean turnOffPending = false;

    @Override
    public PushAgent createNextAgent() {
        return new HonorPushAgent();
    }

    @Override
    public void initPush(final Context context) {
        // Once push is on, later calls return here and the service is not registered a second
        // time.
        if (pushEnabled) {
            return;
        }
        if (!IreaderApplication.pushAllowed) {
            return;
        }
        try {
            if (pushClient == null) {
                pushClient = PushClient.getInstance(context);// 创建实例
            }
        } catch (Throwable e) {
            LOG.e(e);
            // Without a client the device is handled as unsupported.
            handleFailure();
            return;
        }

        // 检查AndroidManifest.xml文件中是否配置了相应的AppID和AppKey。此接口非必须，建议根据自己的的需求选择是否接入。
        try {
            pushClient.checkManifest();// 检查配置文件
        } catch (VivoPushException e) {

        }
        // When the device does not support vivo push, handleFailure runs and turn-on is never
        // attempted.
        if (!pushClient.isSupport()) {// 判断是否支持，支持则进行下一步操作
            handleFailure();
            return;
        }
        // androidmanifest 里面需要配置vivo 的app id
        try {
            pushClient.initialize(); // manifest配置出错时，该方法执行会发生异常。
        } catch (VivoPushException e) {
        }
        pushClient.turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) { // 0成功
                // Ignores further state callbacks after push has been switched on.
                if (pushEnabled) {
                    return;
                }
                if (state == 0) {
                    pushEnabled = true;
                    // pushEnabled is already true at this point, so disablePush goes past its
                    // guard and really turns push off; onPushReady and reportEnabled still run
                    // after it.
                    if (turnOffPending) {
                        disablePush(context);
                    } else {
                        HeytapPushManager.getPushStatus();
                    }
                    PushManager.getInstance().onPushReady();
                    PushReporter.getInstance().reportEnabled();
                } else {
                    handleFailure();
                }
            }
        });
    }

    @Override
    public void onRelease(Context context) {
    }

    @Override
    public void setAlias(Context context, final String newAlias) {
        if (!pushEnabled) {
            return;
        }
        // Both flags are reset on every call, so a success left over from an earlier alias cannot
        // complete this one.
        bindSucceeded = false;
        actionSucceeded = false;
        //修改alias时为防止并发，避免需要调用删除老alias，再绑定新alias
        String oldAlias = pushClient.getAlias();
        // The old alias is unbound only when one exists and differs from the new one; the unbind
        // result is ignored.
        if (!TextUtils.isEmpty(oldAlias) && !oldAlias.equals(newAlias)) {
            pushClient.unBindAlias(oldAlias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                }
            });
        }

        // When the alias is unchanged it is bound already, so no bind runs and the report alone
        // decides.
        if (TextUtils.isEmpty(oldAlias) || !oldAlias.equals(newAlias)) {
            pushClient.bindAlias(newAlias, new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    if (state != 0) {
                        PushManager.getInstance().onAliasResult(VIVOPushAgent.this, false);
                    } else {
                        // Whichever callback finishes second sees the other's flag and reports
                        // success. For example, the bind succeeds first and sets bindSucceeded,
                        // and the later report success then calls onAliasResult(true).
                        if (actionSucceeded) {
                            PushManager.getInstance().onAliasResult(VIVOPushAgent.this, true);
                        } else {
                            bindSucceeded = true;
                        }
                    }
                }
            });
        } else {
            bindSucceeded = true;
        }

        PushReporter.getInstance().reportAlias(getApiKey(), newAlias, getChannelName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object result) {
                if (bindSucceeded) {
                    PushManager.getInstance().onAliasResult(VIVOPushAgent.this, true);
                } else {
                    actionSucceeded = true;
                }
            }

            @Override
            public void onActionFailed(Object result) {
                // A failed server report gives a false result, whatever the bind outcome.
                PushManager.getInstance().onAliasResult(VIVOPushAgent.this, false);
            }
        });
    }

    @Override
    public String getApiKey() {
        return PushConfig.getValue("com.vivo.push.api_key");
    }


    @Override
    public String getChannelName() {
        return "vivo";
    }

    @Override
    public int getChannelId() {
        return 11;
    }

    @Override
    public void disablePush(Context context) {
        // Before turn-on has succeeded this only marks the request as pending; initPush's callback
        // carries it out.
        if (!pushEnabled) {
            turnOffPending = true;
            return;
        }
        turnOffPending = false;
        if (pushClient != null) {
            pushClient.turnOffPush(new IPushActionListener() {

                @Override
                public void onStateChanged(int state) {

                }
            });
        }
    }
}

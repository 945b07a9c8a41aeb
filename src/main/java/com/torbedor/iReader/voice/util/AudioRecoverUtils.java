package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;

/** Listening restored after a restart. */
public class AudioRecoverUtils {
    /** The free listening timer shows for a logged-in user who is not a VIP. */
    public static boolean isShowTimerLayout() {
        return PluginRely.isLoginSuccess() && !PrivilegeControl.getInstance().hasVipPrivilege(false);
    }

    /** The book listened to when the app closed. */
    public static int getLastTingBookId() {
        TTSSaveBean bean = TTSTimeUtil.getSaveBean();
        return bean == null ? 0 : bean.getBookID();
    }
}

package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;

/** Listening restored after a restart. */
public class AudioRecoverUtils {
    /** The free listening timer shows for a user without the listening privilege. */
    public static boolean isShowTimerLayout() {
        return !PrivilegeControl.getInstance().hasPrivilegeLoggedIn(false);
    }

    /** The book listened to when the app closed. */
    public static int getLastTingBookId() {
        TTSSaveBean bean = TTSTimeUtil.getSaveBean();
        return bean == null ? 0 : bean.getBookID();
    }
}

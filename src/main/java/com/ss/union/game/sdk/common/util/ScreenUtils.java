package com.ss.union.game.sdk.common.util;

/** The name some pages give {@link ScreenUtil}. */
public class ScreenUtils extends ScreenUtil {
}

package com.ss.union.game.sdk.common.util;

/** The name some pages give {@link DensityUtil}. */
public class DensityUtils extends DensityUtil {
}

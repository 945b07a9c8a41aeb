package com.ss.union.game.sdk.common.util;

/** The name some pages give {@link ResourceIdUtils}. */
public class ResourceUtil extends ResourceIdUtils {
}

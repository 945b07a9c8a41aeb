package com.ss.union.game.sdk.common.util;

/** The name some pages give {@link ResourceIdUtils}. */
public class ResourceUtils extends ResourceIdUtils {
}

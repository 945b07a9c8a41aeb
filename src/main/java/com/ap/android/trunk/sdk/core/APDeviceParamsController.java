package com.ap.android.trunk.sdk.core;

/**
 * Held by APCore for the host app to control which device parameters the SDK may read; the files only
 * pass it around as a type.
 */
public class APDeviceParamsController {
}

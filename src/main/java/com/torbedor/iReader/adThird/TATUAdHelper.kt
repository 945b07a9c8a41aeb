package com.torbedor.iReader.adThird

/**
 * Starts one of the partner ad SDKs; that SDK is not in this build, so there is nothing to start.
 */
object TATUAdHelper {
    fun init2BS() {
    }
}

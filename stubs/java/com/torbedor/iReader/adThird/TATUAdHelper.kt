/*
 * Stand-in for a partner ad SDK's start: that SDK cannot be had, so there is nothing to start.
 */
package com.torbedor.iReader.adThird

object TATUAdHelper {
    fun init2BS() {
    }
}

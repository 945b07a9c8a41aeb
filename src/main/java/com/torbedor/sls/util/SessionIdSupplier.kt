/*
 * Exposes the current session id as a plain no-argument String function.
 */
package com.torbedor.sls.util

import com.torbedor.iReader.adThird.SessionHelper

internal object SessionIdSupplier : () -> String {
    override fun invoke(): String {
        return SessionHelper.getSessionId()
    }
}

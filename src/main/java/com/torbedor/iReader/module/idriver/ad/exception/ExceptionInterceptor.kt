package com.torbedor.iReader.module.idriver.ad.exception

import android.content.ActivityNotFoundException

object ExceptionInterceptor {
    private val clsName = mutableListOf("com.anythink", "com.tapsdk")

    // Rethrows an ActivityNotFoundException only when it comes from one of the listed SDK packages
    @Throws(Throwable::class)
    fun handleException(e: Throwable) {
        // Any other exception type returns normally, so it is swallowed here.
        if (e !is ActivityNotFoundException) return
        // Substring match, so subpackages of the listed prefixes also count.
        val exit = e.stackTrace.any { s -> clsName.any { s.className.contains(it) } }
        if (exit){
            throw e
        }
    }
}

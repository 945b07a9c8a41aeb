package com.torbedor.app.tech.trace.api

import com.google.gson.Gson
import com.torbedor.iReader.tools.LOG

/**
 * A technical trace event named [name]; subclasses add their fields with @SerializedName.
 * Reporting records the event in the log as JSON (event reporting sends nothing in this build).
 */
open class TechTrace(@Transient val name: String) {

    /**
     * [immediately]: the report closes a batch and is written at once.
     */
    open fun report(immediately: Boolean) {
        val json = GSON.toJson(this)
        if (immediately) LOG.I(TAG, "$name $json") else LOG.D(TAG, "$name $json")
    }

    companion object {
        const val TAG = "TechTrace"
        private val GSON = Gson()
    }
}

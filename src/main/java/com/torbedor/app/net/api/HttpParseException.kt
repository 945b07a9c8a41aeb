package com.torbedor.app.net.api

/**
 * A server answer that could not be used: [code] is the answer's code (or GenericResult.CODE_INVALID).
 */
class HttpParseException(val code: Int, msg: String, cause: Throwable? = null) : Exception(msg, cause)

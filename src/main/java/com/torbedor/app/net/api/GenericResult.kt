/*
 * Wraps a raw server response string and parses it lazily into a JSON object, then into code, msg
 * and a typed body, each computed once on first access and cached. A failed body parse is
 * remembered so getOrThrow can rethrow it. Callers pick getOrNull or getOrThrow and may skip the
 * success-code check.
 */
package com.torbedor.app.net.api

import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

/**
 * 服务器返回结构：code、msg、body
 * [type] 为 body 解析后的类型
 */
class GenericResult<Body>(
  val origin: String?,
  private val type: Type
) {
  val json: JSONObject by lazy {
    try {
      JSONObject(origin ?: "")
    } catch (e: JSONException) {
      // A null or malformed origin gives an empty object, so code reads as CODE_INVALID (-1) and
      // msg as empty.
      JSONObject()
    }
  }

  val code: Int by lazy { json.optInt("code", CODE_INVALID) }
  val msg: String by lazy { json.optString("msg") }
  private var bodyParseException: HttpParseException? = null

  /**
   * 解析 JSON 的 body 字段，解析失败时记录异常并返回 null
   */
  val body: Body? by lazy {
    try {
      http().parseBody<Body>(json.optString("body"), type)
    } catch (e: HttpParseException) {
      // Keeping the original exception lets getOrThrow rethrow the real parse cause.
      bodyParseException = e
      null
    }
  }

  /**
   * [ignoreCode] 为 true 时不检查 code
   */
  fun getOrNull(ignoreCode: Boolean = false): Body? {
    return if (ignoreCode || code == CODE_SUCCESS) body
    else null
  }

  @Throws(HttpParseException::class)
  fun getOrThrow(ignoreCode: Boolean = false): Body {
    return if (ignoreCode || code == CODE_SUCCESS)
      // Reading body first runs the lazy parse, which fills bodyParseException before it is
      // checked. A body that is null without an exception gets a generic error instead.
      body ?: throw bodyParseException ?: HttpParseException(code, "body == null")
    else
      throw HttpParseException(code, msg)
  }

  companion object {
    const val CODE_SUCCESS = 0
    const val CODE_INVALID = -1
  }
}

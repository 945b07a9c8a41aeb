/*
 * Exposes HttpImpl as the app's IHttp. It builds query strings and URLs, percent-encodes URL
 * paths, and parses response bodies with one shared Gson instance, wrapping parse errors in
 * HttpParseException.
 */
package com.torbedor.app.net.api

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.torbedor.iReader.app.URL
import java.lang.reflect.Type
import java.net.URLEncoder

/**
 * The app's HTTP helper.
 */
fun http(): IHttp = HttpImpl

internal object HttpImpl : IHttp {

    private val gson = Gson()

    /** Nothing outside the app keeps the URL params, so there is no one to tell. */
    override fun notifyUrlParams() {
    }

    /** One backend serves every host. */
    override fun getHostPath(host: IHttp.Host): String = URL.URL_BASE_PHP

    override fun convertParamsToUrl(params: Map<String, String>?, sorted: Boolean, encoded: Boolean): String? {
        if (params == null) return null
        // Sorting by key gives a fixed order, e.g. {b=2, a=1} becomes "a=1&b=2"; unsorted keeps
        // the map's own iteration order.
        val entries = if (sorted) params.entries.sortedBy { it.key } else params.entries.toList()
        return entries.joinToString("&") { (k, v) ->
            if (encoded) encode(k) + "=" + encode(v) else "$k=$v"
        }
    }

    override fun appendUrlParams(url: String?, params: Map<String, String>?): String? {
        val query = convertParamsToUrl(params)
        if (url == null) return query
        if (query.isNullOrEmpty()) return url
        // This keeps exactly one joiner: "x" gives "x?q", "x?" gives "x?q", and "x?a=1" gives
        // "x?a=1&q".
        val sep = when {
            !url.contains('?') -> "?"
            url.endsWith("?") || url.endsWith("&") -> ""
            else -> "&"
        }
        return url + sep + query
    }

    override fun joinPath(base: String, path: String): String {
        if (path.isEmpty()) return base
        // Exactly one slash joins the parts: "a/" and "/b" give "a/b".
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }

    override fun getEncodedUrl(url: String): String? {
        val schemeEnd = url.indexOf("://")
        val pathStart = if (schemeEnd < 0) 0 else url.indexOf('/', schemeEnd + 3).let { if (it < 0) url.length else it }
        val queryStart = url.indexOf('?', pathStart).let { if (it < 0) url.length else it }
        // Only the path between host and '?' is encoded, segment by segment so the slashes stay.
        // URLEncoder writes a space as '+', which becomes %20, so "/a b" turns into "/a%20b".
        // Without "://" everything before '?' counts as the path.
        val path = url.substring(pathStart, queryStart).split('/').joinToString("/") { encode(it).replace("+", "%20") }
        return url.substring(0, pathStart) + path + url.substring(queryStart)
    }

    override fun <T> parseBody(body: String?, type: Type): T? {
        if (body.isNullOrEmpty()) return null
        try {
            return gson.fromJson<T>(body, type)
        } catch (e: JsonParseException) {
            throw HttpParseException(GenericResult.CODE_INVALID, e.message ?: "body parse error", e)
        }
    }

    private fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")
}

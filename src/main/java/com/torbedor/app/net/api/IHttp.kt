package com.torbedor.app.net.api

import java.lang.reflect.Type

interface IHttp {

  /**
   * 通知外部参数
   */
  fun notifyUrlParams()

  @Deprecated("重命名为notifyUrlParams")
  fun notifyParams() {
    // Forwards to the new name, so implementations only need notifyUrlParams.
    notifyUrlParams()
  }

  /**
   * Passed to getHostPath to pick a prefix; PHP is its default.
   */
  enum class Host {
    PHP, UC, H5, READ, EVA
  }

  /**
   * 获取前缀
   */
  fun getHostPath(host: Host = Host.PHP): String

  @Deprecated("使用 convertParamsToUrl 替代")
  fun convertParams(params: Map<String, String>?): String? {
    // Uses the defaults, so old callers get sorted and encoded output.
    return convertParamsToUrl(params)
  }

  /**
   * 将参数转换为`param=1&param2=2`格式
   * [sorted] 是否排序
   * [encoded] 是否编码
   */
  fun convertParamsToUrl(
    params: Map<String, String>?,
    sorted: Boolean = true,
    encoded: Boolean = true
  ): String?

  /**
   * 连接规范的URL
   * @param url 基础链接
   * @param params 其它参数
   * @return 请求链接 { url + params }
   */
  fun appendUrlParams(url: String? = null, params: Map<String, String>? = null): String?

  /**
   * 拼接 base 与 path
   */
  fun joinPath(base: String, path: String): String

  /**
   * 请求链接 包含 encode 后的 path
   */
  fun getEncodedUrl(url: String): String?

  /**
   * 解析数据
   * [type] 返回数据的类型
   */
  @Throws(HttpParseException::class)
  fun <T> parseBody(body: String?, type: Type): T?

  companion object {
    const val NAMESPACE = "net"
    const val BASE_PATH = "/main/net/http"
  }
}

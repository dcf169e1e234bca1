/*
 * Follows redirects itself instead of leaving them to the client. The first target is validated,
 * then every Location hop is resolved against the current URL and validated with a fresh
 * allowPrivateProvider reading, up to 20 hops. Each follow-up copies the previous request.
 * Credential headers are dropped when the origin changes. A request that is not GET or HEAD
 * becomes a bodyless GET unless the status is 307 or 308. The loop ends on a response that is not
 * a redirect or has no Location, and that response is returned open.
 */
package com.github.welbebex.android.data

import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 手动跟随重定向并逐跳校验目标地址；跨源时移除凭据类请求头，
 * 非 307/308 的重定向把非 GET/HEAD 请求改为不带请求体的 GET。
 */
internal class UrlValidationInterceptor(
    private val allowPrivateProvider: () -> Boolean,
    private val allowCleartext: Boolean,
    private val trustedHosts: HashSet<String>,
    private val hostFilter: (String) -> Boolean,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // This value covers only the first target; each redirect hop reads the provider again.
        val configuredAllowPrivate = allowPrivateProvider()
        validateRequestTarget(request.url, configuredAllowPrivate, allowCleartext, trustedHosts, hostFilter)
        var response = chain.proceed(request)
        var redirectCount = 0
        while (response.isRedirect) {
            val location = response.header("Location")?.trim()
            // A redirect without a usable Location is handed back to the caller unchanged.
            if (location.isNullOrEmpty()) {
                return response
            }

            val source = request.url
            val responseCode = response.code
            val targetAllowsPrivate = allowPrivateProvider()
            // Closing before any validation throws means a rejected hop does not leave this
            // response open.
            response.close() // 关闭将被跟随的重定向响应。

            // 绝对地址先通过安全远程地址检查，再相对当前请求地址解析。
            if (location.contains("://")) {
                location.requireSecureRemoteUrl(targetAllowsPrivate, allowCleartext)
            }
            // A relative Location such as "../x" resolves against the current URL; newBuilder
            // yields null when the result is not a valid http or https URL.
            val target = source.newBuilder(location)?.build()
                ?: throw SsrfBlockedException("不支持或无效的重定向地址：${location.redactUrl()}")
            validateRequestTarget(target, targetAllowsPrivate, allowCleartext, trustedHosts, hostFilter)

            // The counter rises only after a hop validates, so the 21st redirect throws.
            if (++redirectCount > 20) {
                throw ProtocolException("Too many follow-up requests: $redirectCount")
            }

            val followUp = request.newBuilder().url(target)
            val originChanged = source.scheme != target.scheme ||
                source.host != target.host ||
                source.port != target.port
            if (originChanged) {
                followUp.removeHeader("Authorization")
                followUp.removeHeader("Cookie")
                followUp.removeHeader("Proxy-Authorization")
            }
            val preserveBody = responseCode == 307 || responseCode == 308
            // A POST answered by 302 is retried as a bodyless GET, while a 307 resends the POST
            // with its body.
            if (!preserveBody && !request.method.equals("GET") && !request.method.equals("HEAD")) {
                followUp.method("GET", null)
                followUp.removeHeader("Transfer-Encoding")
                followUp.removeHeader("Content-Length")
                followUp.removeHeader("Content-Type")
            }
            request = followUp.build()
            response = chain.proceed(request)
        }
        return response
    }
}

/*
 * An OkHttp interceptor that rejects an untrusted update URL up front, then loops on the same
 * chain, proceeding once per redirect hop. Each redirect response is closed before the next
 * request is built. The first response that is not a redirect is returned open to the caller.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.SsrfBlockedException
import com.github.welbebex.android.data.redactUrl
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response

// Follows update redirects by hand so that every hop is checked against the trusted-URL predicate.
class UpdateRedirectInterceptor(private val isTrustedUrl: (String) -> Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestedUrl = request.url.toString()
        // The first URL is checked before any network call, so an untrusted address never reaches
        // chain.proceed.
        if (!isTrustedUrl(requestedUrl)) {
            throw SsrfBlockedException("不受信任的更新地址：${redactUrl(requestedUrl)}")
        }
        var response = chain.proceed(request)
        var redirects = 0

        while (response.isRedirect) {
            val previousUrl = request.url
            val location = response.header("Location")?.trim()
            // A redirect status without a usable Location header is returned as it is, still open,
            // and this ends the loop.
            if (location.isNullOrEmpty()) return response
            val statusCode = response.code
            // Closing the redirect response frees its connection before the next hop is requested.
            response.close()

            val nextUrl = previousUrl.resolve(location)
                ?: throw SsrfBlockedException("无效的更新重定向地址：${redactUrl(location)}")
            val nextUrlText = nextUrl.toString()
            if (!isTrustedUrl(nextUrlText)) {
                throw SsrfBlockedException("不受信任的更新重定向地址：${redactUrl(nextUrlText)}")
            }
            redirects += 1
            // The count rises before the check, so ten hops pass and the eleventh throws.
            if (redirects > 10) {
                throw ProtocolException("Too many update redirects: $redirects")
            }

            val builder = request.newBuilder()
            val method = request.method
            builder.url(nextUrl)
            // Credentials are not carried over to another origin.
            if (
                previousUrl.scheme != nextUrl.scheme ||
                previousUrl.host != nextUrl.host ||
                previousUrl.port != nextUrl.port
            ) {
                builder.removeHeader("Authorization")
                builder.removeHeader("Cookie")
                builder.removeHeader("Proxy-Authorization")
            }
            // A 307 or 308 keeps the method and body, and any redirect keeps GET or HEAD. Any
            // other method, such as POST after a 302, becomes a bodiless GET, and the body headers
            // are dropped.
            if (statusCode == 307 || statusCode == 308 || method == "GET" || method == "HEAD") {
                request = builder.build()
            } else {
                builder.method("GET", null)
                builder.removeHeader("Transfer-Encoding")
                builder.removeHeader("Content-Length")
                builder.removeHeader("Content-Type")
                request = builder.build()
            }
            response = chain.proceed(request)
        }
        return response
    }
}

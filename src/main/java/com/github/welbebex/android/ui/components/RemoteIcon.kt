/*
 * A proxy group's icon, given by its `icon:` URL in the profile: fetched under the same address
 * rules as subscriptions, decoded and kept in a small least-recently-used cache. Nothing shows
 * while it loads or when it cannot be had.
 */
package com.github.welbebex.android.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.github.welbebex.android.data.ConfigManager
import com.github.welbebex.android.data.NetworkClients
import com.github.welbebex.android.data.requireSecureRemoteUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Decoded icons by URL; access order, so the eldest entry is the one used longest ago. */
private val iconCache = object : LinkedHashMap<String, ImageBitmap>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ImageBitmap>?) = size > 64
}

@Composable
fun RemoteIcon(iconName: String, modifier: Modifier = Modifier) {
    val icon by produceState(synchronized(iconCache) { iconCache[iconName] }, iconName) {
        value = synchronized(iconCache) { iconCache[iconName] }
        if (value == null) value = withContext(Dispatchers.IO) { loadIcon(iconName) }
    }
    icon?.let { Image(it, contentDescription = null, modifier = modifier) }
}

private fun loadIcon(url: String): ImageBitmap? = runCatching {
    requireSecureRemoteUrl(url, ConfigManager.allowPrivateHosts, false)
    NetworkClients.baseClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (response.isSuccessful) BitmapFactory.decodeStream(response.body.byteStream())?.asImageBitmap() else null
    }
}.getOrNull()?.also { synchronized(iconCache) { iconCache[url] = it } }

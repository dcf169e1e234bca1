/*
 * Fetches a subscription and stores it as a new profile in a fixed order: URL check, request,
 * structure check, atomic file write, then metadata save. A profile is recorded only after its
 * file exists. Failures return as Result failures, except cancellation.
 */
package com.github.welbebex.android.data

import android.content.Context
import com.github.welbebex.android.ui.screens.linkScriptToEnabledProfiles
import java.util.UUID
import java.util.concurrent.CancellationException
import okhttp3.Request

// 下载订阅配置，校验结构后写入本地文件并保存元数据；取消异常继续向上抛出
internal fun downloadSubscriptionProfile(context: Context, url: String, name: String): Result<ProfileItem> {
    return try {
        val prefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE)
        // The same private-host setting governs both the URL check and the config's structure
        // check.
        val allowPrivateHosts = prefs.getBoolean("allow_private_subscription_hosts", false)
        requireSecureRemoteUrl(url, allowPrivateHosts, false)
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "ClashMeta/1.19.20 Welbebex/1.19.20 Clash/1.0.0")
            .build()
        // The lambda supplies a name: the given one, or the URL when the name is blank.
        val (content, profileName, userInfo) =
            ConfigManager.executeSubscriptionRequest(context, request) { name.ifBlank { url } }
        val structureError = ConfigManager.validateConfigStructure(content, allowPrivateHosts)
        if (structureError != null) {
            error("订阅配置结构有误：$structureError")
        }
        // A fresh random id per download, so fetching the same URL twice yields two separate
        // profiles.
        val id = UUID.randomUUID().toString()
        val file = ProfileStore.profileFile(context, id)
            ?: error("无法为订阅创建安全的文件路径")
        ConfigManager.writeTextAtomic(file, content)
        val item = ProfileItem(
            id = id,
            name = profileName,
            url = url,
            file = file,
            lastUpdated = System.currentTimeMillis(),
            uploadBytes = userInfo?.upload ?: 0L,
            downloadBytes = userInfo?.download ?: 0L,
            totalBytes = userInfo?.total ?: 0L,
            expireTimestamp = userInfo?.expire ?: 0L,
        )
        ProfileStore.saveProfileMetadata(context, item)
        Result.success(item)
    } catch (e: CancellationException) {
        // Rethrown so cancelling the caller's coroutine is not swallowed into a failed Result.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

// 自动联动新订阅到所有已启用规则的绑定列表
internal fun saveSubscriptionScript(context: Context, url: String, name: String) {
    val script = ScriptManager.saveScript(context, null, name, url, "", "config", "", true)
    linkScriptToEnabledProfiles(context, script.id)
}

/*
 * With private hosts disabled, downloading a subscription from a loopback address fails with
 * SsrfBlockedException, and no profile named "x" is created.
 */
package com.github.welbebex.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionDownloadTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aPrivateAddressIsRefusedWithoutTheSetting() {
        SettingsManager(context).allowPrivateSubscriptionHosts = false
        val result = downloadSubscriptionProfile(context, "http://127.0.0.1:9/sub", "x")
        assertTrue(result.exceptionOrNull() is SsrfBlockedException)
        assertTrue(ConfigManager.getProfiles(context).none { it.name == "x" })
    }
}

/*
 * Acts on one profile id chosen by kind: 0 saves it as the selected profile, 1 archives its
 * known-good version, and other kinds return the subscription rollback result.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.ConfigManager

private class ResetSelectionAfterDeleteAction(
    private val model: ProxiesViewModel,
    private val nextId: String,
    private val kind: Int,
) {

    fun invokeSuspend(): Any? {
        when (kind) {
            0 -> model.settings.prefs.edit().putString("selected_profile_id", nextId).apply()
            1 -> ConfigManager.archiveKnownGoodVersion(model.getApplication(), nextId)
            else -> return ConfigManager.rollbackSubscriptionUpdate(model.getApplication(), nextId)
        }
        return Unit
    }
}

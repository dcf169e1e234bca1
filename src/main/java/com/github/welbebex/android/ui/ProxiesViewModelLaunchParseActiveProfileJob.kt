/*
 * Serves as the body of the parse job, passing the active profile, request id and scope epoch
 * straight to runParseActiveProfile.
 */
package com.github.welbebex.android.ui

import com.github.welbebex.android.data.ProfileItem

/** Body of the profile-parse background job: delegates to runParseActiveProfile. */
internal suspend fun ProxiesViewModel.launchParseActiveProfileJob(
    activeProfile: ProfileItem?,
    requestId: Long,
    scopeEpoch: Long,
) {
    runParseActiveProfile(activeProfile, requestId, scopeEpoch)
}

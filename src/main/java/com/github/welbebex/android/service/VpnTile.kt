/*
 * Asks the system to bind the quick-settings tile (WelbebexTileService) so it shows the current
 * state again, for changes the tile would otherwise only see the next time the panel opens.
 */
package com.github.welbebex.android.service

import android.content.ComponentName
import android.content.Context
import android.service.quicksettings.TileService

object VpnTile {
    fun requestRefresh(context: Context) {
        runCatching {
            TileService.requestListeningState(context, ComponentName(context, WelbebexTileService::class.java))
        }
    }
}

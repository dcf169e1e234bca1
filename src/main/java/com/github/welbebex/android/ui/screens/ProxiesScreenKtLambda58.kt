/*
 * Sets a graphics layer's Z rotation to the captured angle each time the layer block runs.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.graphics.ReusableGraphicsLayerScope

class ProxiesScreenKtLambda58(private val rotation: Float) : Function1<ReusableGraphicsLayerScope, Unit> {
    override fun invoke(scope: ReusableGraphicsLayerScope) {
        scope.rotationZ = this.rotation
    }
}

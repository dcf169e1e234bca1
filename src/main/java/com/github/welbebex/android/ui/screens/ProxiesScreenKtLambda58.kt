/*
 * Sets a graphics layer's Z rotation to the captured angle each time the layer block runs.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

class ProxiesScreenKtLambda58(private val rotation: Float) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.rotationZ = this.rotation
    }
}

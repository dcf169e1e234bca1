/*
 * Sorts proxies alphabetically by name, ignoring case by lowercasing with the root locale before
 * comparing.
 */
package com.github.welbebex.android.ui.screens

import java.util.Locale

class IndexedProxyNameComparator : Comparator<IndexedProxy> {
    override fun compare(a: IndexedProxy, b: IndexedProxy): Int =
        a.proxy.name.lowercase(Locale.ROOT).compareTo(b.proxy.name.lowercase(Locale.ROOT))
}

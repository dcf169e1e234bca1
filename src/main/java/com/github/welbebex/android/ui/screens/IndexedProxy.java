/*
 * Pairs a Proxy with an occurrence index, so equal proxies appearing more than once can still be
 * told apart. getStableKey gives a string key built from that index and the proxy's name.
 */
package com.github.welbebex.android.ui.screens;

import com.github.kr328.clash.core.model.Proxy;

public final class IndexedProxy {
    public final int occurrenceIndex;
    public final Proxy proxy;

    public IndexedProxy(Proxy proxy, int occurrenceIndex) {
        this.proxy = proxy;
        this.occurrenceIndex = occurrenceIndex;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof IndexedProxy) {
                IndexedProxy indexedProxy = (IndexedProxy) obj;
                // Both the proxy and the index must match, so the same proxy at two indexes
                // compares unequal.
                if (this.proxy.equals(indexedProxy.proxy) && this.occurrenceIndex == indexedProxy.occurrenceIndex) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The key is the index, a colon, then the name: occurrence 1 of a proxy named HK gives "1:HK".
     * Two different proxies with the same name and index share a key even though equals tells them
     * apart.
     */
    public final String getStableKey() {
        String name = this.proxy.getName();
        return this.occurrenceIndex + ":" + name;
    }

    public final int hashCode() {
        return Integer.hashCode(this.occurrenceIndex) + (this.proxy.hashCode() * 31);
    }

    public final String toString() {
        return "IndexedProxy(proxy=" + this.proxy + ", occurrenceIndex=" + this.occurrenceIndex + ")";
    }
}

/*
 * Shares one static LRU cache, capped at 256 entries, across the whole process.
 */
package com.github.welbebex.android.ui.screens;

import android.util.LruCache;

public abstract class AppRoutingIconCache {
    public static final LruCache cache = new LruCache(256);
}

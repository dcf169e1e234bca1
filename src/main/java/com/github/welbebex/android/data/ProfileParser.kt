/*
 * Reads a profile's YAML into what the proxies screen shows: groups with their nodes, the rules,
 * and counts. Results are cached per profile until the profile store changes.
 */
package com.github.welbebex.android.data

import java.util.concurrent.ConcurrentHashMap

object ProfileParser {
    /** Parsed profiles by profile id; ProfileStore clears it whenever profiles change. */
    internal val parsedCache = ConcurrentHashMap<String, Any>()
}

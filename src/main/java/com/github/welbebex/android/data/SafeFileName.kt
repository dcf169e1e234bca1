/*
 * Checks file names against a strict character rule and resolves them inside a directory. sanitize
 * trims and validates the name, and resolveChild first runs it, then compares canonical parent
 * paths.
 */
package com.github.welbebex.android.data

import java.io.File

/** Guards against path traversal in file names. */
object SafeFileName {
    val SAFE_PATTERN = Regex("^[A-Za-z0-9._-]+$")

    /**
     * Returns the trimmed [name] if it can be used as a safe filename component,
     * otherwise null.
     *
     *  - non-null, non-blank, length ≤ 200
     *  - not "." or ".."
     *  - matches [A-Za-z0-9._-]+
     */
    fun sanitize(name: String?): String? {
        val trimmed = name?.trim() ?: return null
        // Length is checked after trimming, so 205 characters with 10 surrounding spaces passes at
        // 195.
        if (trimmed.isEmpty() || trimmed.length > 200) return null
        // Dots-only names match the pattern, so they must be rejected here first.
        if (trimmed == "." || trimmed == "..") return null
        return if (SAFE_PATTERN.matches(trimmed)) trimmed else null
    }

    /**
     * Resolves [name] under [dir], then re-checks the canonical path
     * to catch symlink escape attempts.
     *
     * Returns null when name is unsafe or the resolved file is not a direct
     * child of [dir].
     */
    fun resolveChild(dir: File, name: String): File? {
        val safe = sanitize(name) ?: return null
        val candidate = File(dir, safe)
        // Canonical form resolves symlinks and dot segments of the parent; a null parent yields
        // null.
        val canonicalCandidate = candidate.parentFile?.canonicalFile ?: return null
        val canonicalParent = dir.canonicalFile
        // Compares canonical files, so a child reached through another path to the same directory
        // still matches.
        return if (canonicalCandidate == canonicalParent) candidate else null
    }
}

/*
 * File name filter that accepts names starting with a prefix; the profile delete sweep uses it to
 * find every "<id>.yaml.*" leftover.
 */
package com.github.welbebex.android.data

import java.io.File
import java.io.FilenameFilter

class `ProfileStore$$ExternalSyntheticLambda4`(private val prefix: String) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean = name.startsWith(prefix)
}

/*
 * Orders files by File.lastModified, oldest first; a missing or unreadable file reports 0 and
 * sorts first.
 */
package com.github.welbebex.android.ui.components

import java.io.File

/**
 * A [Comparator] that sorts [File] objects by their last modified timestamp.
 *
 * Files are sorted in ascending order (oldest first).
 */
class FileLastModifiedComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return first.lastModified().compareTo(second.lastModified())
    }
}

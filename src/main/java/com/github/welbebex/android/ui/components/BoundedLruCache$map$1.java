/*
 * LinkedHashMap that drops its eldest entry after an insert once its size exceeds
 * block.numDataCodewords.
 */
package com.github.welbebex.android.ui.components;

import com.google.zxing.datamatrix.decoder.DataBlock;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BoundedLruCache$map$1 extends LinkedHashMap {
    public final DataBlock block;

    public BoundedLruCache$map$1(DataBlock dataBlock, int initialCapacity) {
        // Passing true for access order makes get move an entry to the end, so the eldest entry is
        // the least recently used one. Example: with a limit of 2, inserting a third key evicts
        // the key touched longest ago.
        super(initialCapacity, 0.75f, true);
        this.block = dataBlock;
    }

    public final boolean removeEldestEntry(Map.Entry entry) {
        return super.size() > this.block.numDataCodewords;
    }
}

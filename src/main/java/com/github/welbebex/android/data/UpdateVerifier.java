/*
 * Stateless static helpers that turn data into lowercase SHA-256 hex and compare lists of byte
 * arrays by those digests. sha256HexOfBytes and sha256HexOfFile both produce their text through
 * toHex, and isHex64 checks that a string has the 64-character shape of such a digest.
 * signaturesMatch compares two lists as sets of digests. signingLineageMatches builds on
 * signaturesMatch and falls back to a third lineage list when the two sets differ.
 */
package com.github.welbebex.android.data;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public abstract class UpdateVerifier {
    public static final int initialized = 0;

    static {
        CollectionsKt.listOf(new String[]{"arm64-v8a", "armeabi-v7a", "x86_64", "x86"});
    }

    /**
     * Returns true only for exactly 64 characters, each in 0-9, a-f or A-F, so case is ignored.
     * ':' is the character after '9' and 'g' is the one after 'f', which makes the bounds
     * exclusive. An empty string gives false.
     */
    public static boolean isHex64(String s) {
        if (s.length() == 64) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (('0' > c || c >= ':') && ('a' > c || c >= 'g') && ('A' > c || c >= 'G')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A null array throws NullPointerException at the first getClass call. The result is always 64
     * lowercase hex characters, 32 bytes times 2.
     */
    public static String sha256HexOfBytes(byte[] bytes) throws NoSuchAlgorithmException {
        bytes.getClass();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.getClass();
        byte[] hash = digest.digest(bytes);
        hash.getClass();
        return toHex(hash);
    }

    /**
     * Never throws: any Throwable, such as a missing file, a read error, a close error or an
     * unavailable algorithm, ends in a Result$Failure and so a null return. The file is read in 64
     * KiB chunks, so memory use does not grow with file size.
     */
    public static String sha256HexOfFile(File file) {
        Object result;
        done: {
            Throwable error;
            failed: {
                MessageDigest digest;
                FileInputStream stream;
                try {
                    digest = MessageDigest.getInstance("SHA-256");
                    digest.getClass();
                    stream = new FileInputStream(file);
                } catch (Throwable e1) {
                    error = e1;
                    break failed;
                }
                try {
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        digest.update(buffer, 0, read);
                    }
                } catch (Throwable e1) {
                    try {
                        throw e1;
                    } catch (Throwable e2) {
                        try {
                            // Closes the stream on the error path while keeping the original
                            // exception, so a failed read does not leak the file handle.
                            CloseableKt.closeFinally(stream, e1);
                            throw e2;
                        } catch (Throwable e3) {
                            error = e3;
                            break failed;
                        }
                    }
                }
                try {
                    // The stream is closed before digest() on success, and a failure to close
                    // still turns the whole result into null.
                    stream.close();
                    byte[] bytes = digest.digest();
                    bytes.getClass();
                    result = toHex(bytes);
                    break done;
                } catch (Throwable e1) {
                    error = e1;
                }
            }
            result = new Result.Failure(error);
        }
        return (String) (result instanceof Result.Failure ? null : result);
    }

    /**
     * Order and duplicates are ignored because both sides become sets of hex digests. For example,
     * [A, B, A] matches [B, A]. Either list being empty gives false. Every element must be a
     * byte[], or the cast throws ClassCastException.
     */
    public static boolean signaturesMatch(List first, List second) throws NoSuchAlgorithmException {
        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }
        ArrayList firstHashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(first, 10));
        Iterator firstIterator = first.iterator();
        while (firstIterator.hasNext()) {
            firstHashes.add(sha256HexOfBytes((byte[]) firstIterator.next()));
        }
        Set firstSet = CollectionsKt.toSet(firstHashes);
        ArrayList secondHashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(second, 10));
        Iterator secondIterator = second.iterator();
        while (secondIterator.hasNext()) {
            secondHashes.add(sha256HexOfBytes((byte[]) secondIterator.next()));
        }
        return firstSet.equals(CollectionsKt.toSet(secondHashes));
    }

    /**
     * Returns true at once when signaturesMatch holds. Otherwise either flag being true forces
     * false. Example: first {A}, second {B} with lineage [A, B] gives true, but with lineage [A]
     * gives false.
     */
    public static boolean signingLineageMatches(List first, List second, List lineage, boolean firstBlocksLineage, boolean secondBlocksLineage) throws NoSuchAlgorithmException {
        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }
        if (!signaturesMatch(first, second)) {
            // 签名不一致时，只有两组签名都出现在签名历史中才算匹配
            if (firstBlocksLineage || secondBlocksLineage || lineage.isEmpty()) {
                return false;
            }
            ArrayList firstHashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(first, 10));
            Iterator firstIterator = first.iterator();
            while (firstIterator.hasNext()) {
                firstHashes.add(sha256HexOfBytes((byte[]) firstIterator.next()));
            }
            Set firstSet = CollectionsKt.toSet(firstHashes);
            ArrayList secondHashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(second, 10));
            Iterator secondIterator = second.iterator();
            while (secondIterator.hasNext()) {
                secondHashes.add(sha256HexOfBytes((byte[]) secondIterator.next()));
            }
            Set secondSet = CollectionsKt.toSet(secondHashes);
            ArrayList lineageHashes = new ArrayList(CollectionsKt.collectionSizeOrDefault(lineage, 10));
            Iterator lineageIterator = lineage.iterator();
            while (lineageIterator.hasNext()) {
                lineageHashes.add(sha256HexOfBytes((byte[]) lineageIterator.next()));
            }
            Set lineageSet = CollectionsKt.toSet(lineageHashes);
            if (!lineageSet.containsAll(firstSet) || !lineageSet.containsAll(secondSet)) {
                return false;
            }
        }
        return true;
    }

    public static String toHex(byte[] bytes) {
        // Output is twice the input length; an empty array gives an empty string.
        char[] chars = new char[bytes.length << 1];
        int i = 0;
        for (byte b : bytes) {
            int index = i << 1;
            // Masking with 255 stops a negative byte from sign-extending before the shift.
            // Example: byte -1 gives 255 >>> 4 = 15, then 15 again, so it becomes "ff"; byte 10
            // becomes "0a".
            chars[index] = "0123456789abcdef".charAt((b & 255) >>> 4);
            chars[index + 1] = "0123456789abcdef".charAt(b & 15);
            i++;
        }
        return new String(chars);
    }
}

/*
 * Encrypts and decrypts the LAN access password as strings of the form
 * prefix:base64(iv):base64(ciphertext) using AES-GCM. AesGcmCipher does the work for one key and
 * prefix. KeystoreFirstCipher picks the key by prefix: the key provider supplies it for ks1, and a
 * 32-byte key stored in preferences serves sw1. A successful sw1 decrypt re-encrypts the plaintext
 * under the KeyStore key, stores it and drops the software key. Encrypt and migration failures
 * clear the shared cachedKeystoreKey under keystoreLock, so the next call fetches the key again.
 */
package com.github.welbebex.android.data

import android.content.SharedPreferences
import androidx.core.content.edit
import java.security.GeneralSecurityException
import java.security.ProviderException
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A 12-byte IV and a 128-bit tag are the usual GCM sizes, and decrypt uses the same tag length.
 */
private const val AES_GCM_NO_PADDING = "AES/GCM/NoPadding"
private const val IV_LENGTH = 12
private const val GCM_TAG_LENGTH = 128
/**
 * The three parts are prefix, IV and body; Base64 never emits ':', so splitting on it is
 * unambiguous.
 */
private const val GCM_CIPHERTEXT_PARTS = 3
private const val PREFIX_KEYSTORE = "ks1"
private const val PREFIX_LEGACY_SOFTWARE = "sw1"
private const val PREF_LEGACY_SOFTWARE_KEY = "allow_lan_password_k"
private const val PREF_ENCRYPTED_PASSWORD = "allow_lan_password_enc"

interface LanPasswordCipher {
    fun encrypt(plaintext: String): String
    fun decrypt(ciphertext: String): String?

    companion object {
        // Shared by all instances; the writes shown here clear it while holding keystoreLock, and
        // @Volatile makes the cleared value visible to other threads.
        @Volatile
        var cachedKeystoreKey: SecretKey? = null
        val keystoreLock = Any()
    }

    /** 通过 AES-GCM 实现。字符串格式为 [prefix:b64(iv):b64(ciphertext)]。 */
    class AesGcmCipher(
        private val prefix: String,
        private val secretKey: SecretKey,
        private val generateIvManually: Boolean,
        private val onCipherFailure: (() -> Unit)?
    ) : LanPasswordCipher {
        /**
         * Only consulted when generateIvManually is true.
         */
        private val random = SecureRandom()

        override fun encrypt(plaintext: String): String {
            val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)

            val (iv, ciphertextBytes) = if (generateIvManually) {
                val manualIv = ByteArray(IV_LENGTH)
                random.nextBytes(manualIv)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH, manualIv))
                manualIv to cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
            } else {
                // No parameter spec is passed, so the provider chooses the IV and cipher.iv reads
                // it back afterwards.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                // Android KeyStore 会强制自行生成并维护随机 IV，我们仅需要读取该 IV 即可
                cipher.iv to cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
            }

            val encoder = Base64.getEncoder()
            // Example: a 5-byte password gives a 21-byte body (5 plus the 16-byte tag), encoded as
            // 28 Base64 chars, after a 16-char IV.
            return "$prefix:${encoder.encodeToString(iv)}:${encoder.encodeToString(ciphertextBytes)}"
        }

        override fun decrypt(ciphertext: String): String? {
            val parts = ciphertext.split(':')
            // A wrong part count or a foreign prefix returns null rather than throwing.
            if (parts.size != GCM_CIPHERTEXT_PARTS || parts[0] != prefix) return null

            val decoder = Base64.getDecoder()
            val iv = try { decoder.decode(parts[1]) } catch (_: IllegalArgumentException) { return null }
            val body = try { decoder.decode(parts[2]) } catch (_: IllegalArgumentException) { return null }
            if (iv.isEmpty() || body.isEmpty()) return null

            // Any failure here, including a tag mismatch from a wrong key or altered data, yields
            // null after notifying onCipherFailure.
            return try {
                val cipher = Cipher.getInstance(AES_GCM_NO_PADDING)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_LENGTH, iv))
                String(cipher.doFinal(body), Charsets.UTF_8)
            } catch (e: Exception) {
                // 解密失败时通知调用方（例如使缓存的密钥失效）。
                onCipherFailure?.invoke()
                null
            }
        }
    }

    /**
     * 使用 Android KeyStore 密钥加密；
     * 解密时兼容旧版软件密钥格式 [sw1]，并迁移至 KeyStore。
     */
    class KeystoreFirstCipher(private val prefs: SharedPreferences) : LanPasswordCipher {
        private val keystoreKeyProvider: () -> SecretKey? = ::obtainKeystoreKeyOrNull

        override fun encrypt(plaintext: String): String {
            val key = keystoreKeyProvider()
            // Without a KeyStore key, encrypt throws IllegalStateException instead of returning a
            // string; this throw sits outside the try below, so the cache is left untouched.
            if (key == null) {
                error("AndroidKeyStore is unavailable; refusing to store plaintext key")
            }

            // Each failure clears the cached key and rethrows the same exception to the caller.
            return try {
                AesGcmCipher(PREFIX_KEYSTORE, key, generateIvManually = false, onCipherFailure = null).encrypt(plaintext)
            } catch (error: GeneralSecurityException) {
                // 撤销缓存密钥，使下次调用重新获取 KeyStore 密钥。
                synchronized(keystoreLock) { cachedKeystoreKey = null }
                throw error
            } catch (error: ProviderException) {
                synchronized(keystoreLock) { cachedKeystoreKey = null }
                throw error
            } catch (error: IllegalStateException) {
                synchronized(keystoreLock) { cachedKeystoreKey = null }
                throw error
            }

        }

        override fun decrypt(ciphertext: String): String? {
            // Dispatches on the prefix; text with no colon yields an empty prefix and falls
            // through to null.
            return when (ciphertext.substringBefore(':', "")) {
                // If the provider returns null, decrypt returns null; a decrypt failure
                // invalidates the cached key through the callback.
                PREFIX_KEYSTORE -> keystoreKeyProvider()?.let { key ->
                    AesGcmCipher(PREFIX_KEYSTORE, key, generateIvManually = false, onCipherFailure = ::invalidateCachedKeystoreKey)
                        .decrypt(ciphertext)
                }

                PREFIX_LEGACY_SOFTWARE -> {
                    // A missing preference makes decrypt return null at once.
                    val softwareKey = prefs.getString(PREF_LEGACY_SOFTWARE_KEY, null)
                        ?.let { encodedKey ->
                            // Base64 解码失败或长度不是 32 字节时视为损坏数据，返回 null。
                            val decoded = try {
                                Base64.getDecoder().decode(encodedKey)
                            } catch (_: IllegalArgumentException) {
                                null
                            }
                            decoded
                                ?.takeIf { it.size == 32 }
                                ?.let { decodedKey -> SecretKeySpec(decodedKey, "AES") }
                        } ?: return null

                    // generateIvManually affects only encrypt, which this instance never calls;
                    // decrypt reads the IV from the string.
                    AesGcmCipher(PREFIX_LEGACY_SOFTWARE, softwareKey, generateIvManually = true, onCipherFailure = null)
                        .decrypt(ciphertext)?.also { plaintext ->
                            // 读取旧格式成功后静默迁移到 KeyStore；迁移失败不影响返回明文，仅清除缓存密钥。
                            keystoreKeyProvider()?.let { keystoreKey ->
                                runCatching {
                                    // runCatching keeps a migration failure from replacing the
                                    // returned plaintext; the preferences are rewritten only after
                                    // the new ciphertext is built.
                                    val keystoreCiphertext = AesGcmCipher(PREFIX_KEYSTORE, keystoreKey, generateIvManually = false, onCipherFailure = null).encrypt(plaintext)
                                    prefs.edit {
                                        putString(PREF_ENCRYPTED_PASSWORD, keystoreCiphertext)
                                        remove(PREF_LEGACY_SOFTWARE_KEY)
                                    }
                                }.onFailure {
                                    synchronized(keystoreLock) { cachedKeystoreKey = null }
                                }
                            }
                        }

                }

                else -> null
            }

        }
    }
}

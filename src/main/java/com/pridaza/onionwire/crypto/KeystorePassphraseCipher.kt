package com.pridaza.onionwire.crypto

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.security.keystore.UserNotAuthenticatedException
import android.util.Log
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec

/**
 * A [PassphraseCipher] on an AES-GCM key in the Android Keystore. The key lives in StrongBox when
 * the device has one, and from API 28 it is unlock-gated: unusable while the device is locked.
 *
 * A sealed blob is the IV followed by the ciphertext, GCM tag included.
 *
 * Keys made before the unlock gate live under [LEGACY_ALIAS]. A blob sealed under one still opens;
 * [StoredPassphraseStore] re-seals it under the gated key on the next unlock and then retires it.
 */
class KeystorePassphraseCipher(context: Context) : PassphraseCipher, PassphraseKeyMigration {

    private val hasStrongBox = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)

    private val keyStore: KeyStore by lazy { KeyStore.getInstance(PROVIDER).apply { load(null) } }

    override fun seal(passphrase: CharArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(ALIAS) ?: createKey())
        val plain = encode(passphrase)
        try {
            return cipher.iv + cipher.doFinal(plain)
        } finally {
            StoreSecret.wipe(plain)
        }
    }

    // The gated key is tried first: a legacy key is only left over from before the gate.
    override fun open(blob: ByteArray): CharArray = openUnder(blob, ALIAS, LEGACY_ALIAS)

    override fun openWithUnlockGate(blob: ByteArray): CharArray = openUnder(blob, ALIAS)

    /** The key of the stored blob: the gated one, or else the legacy one. */
    override fun backing(): KeyBacking {
        val alias = listOf(ALIAS, LEGACY_ALIAS).firstOrNull { keyStore.containsAlias(it) }
            ?: return KeyBacking.UNKNOWN
        val info = try {
            val key = keyStore.getKey(alias, null) as SecretKey
            SecretKeyFactory.getInstance(key.algorithm, PROVIDER)
                .getKeySpec(key, KeyInfo::class.java) as KeyInfo
        } catch (e: GeneralSecurityException) {
            return KeyBacking.UNKNOWN
        }
        // Before API 31 the platform only says whether the key is in secure hardware, not which.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return if (info.isInsideSecureHardware) KeyBacking.HARDWARE else KeyBacking.SOFTWARE
        }
        return when (info.securityLevel) {
            KeyProperties.SECURITY_LEVEL_STRONGBOX -> KeyBacking.STRONGBOX
            KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT,
            KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE -> KeyBacking.HARDWARE
            KeyProperties.SECURITY_LEVEL_SOFTWARE -> KeyBacking.SOFTWARE
            else -> KeyBacking.UNKNOWN
        }
    }

    override fun deleteKey() {
        keyStore.deleteEntry(ALIAS)
        keyStore.deleteEntry(LEGACY_ALIAS)
    }

    // Every key this cipher makes on API 28+ carries the gate.
    override fun unlockGateInEffect(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    override fun legacyKeyPending(): Boolean = keyStore.containsAlias(LEGACY_ALIAS)

    override fun retireLegacyKey() = keyStore.deleteEntry(LEGACY_ALIAS)

    override fun noteMigrationFailure(reason: String) {
        Log.w(TAG, "moving the stored passphrase to the unlock-gated key failed: $reason")
    }

    private fun key(alias: String): SecretKey? = keyStore.getKey(alias, null) as SecretKey?

    /** Makes the key under [ALIAS], in StrongBox if the device has one, else in the TEE. */
    private fun createKey(): SecretKey {
        if (hasStrongBox) {
            try {
                return generateKey(strongBox = true)
            } catch (e: StrongBoxUnavailableException) {
                // The feature is declared but this key cannot go there; the TEE takes it.
            }
        }
        return generateKey(strongBox = false)
    }

    private fun generateKey(strongBox: Boolean): SecretKey {
        val spec = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            spec.setUnlockedDeviceRequired(true).setIsStrongBoxBacked(strongBox)
        }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(spec.build())
        return generator.generateKey()
    }

    /**
     * Opens [blob] under the first of [aliases] whose key opens it. If none does, the first
     * failure is the one reported.
     */
    private fun openUnder(blob: ByteArray, vararg aliases: String): CharArray {
        if (blob.size < IV_BYTES + TAG_BITS / 8) {
            throw SecretUnavailable("the stored passphrase blob is truncated")
        }
        var failure: SecretUnavailable? = null
        for (alias in aliases) {
            if (!keyStore.containsAlias(alias)) continue
            try {
                val cipher = Cipher.getInstance(TRANSFORMATION)
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyStore.getKey(alias, null) as SecretKey,
                    GCMParameterSpec(TAG_BITS, blob, 0, IV_BYTES),
                )
                val plain = cipher.doFinal(blob, IV_BYTES, blob.size - IV_BYTES)
                try {
                    return decode(plain)
                } finally {
                    StoreSecret.wipe(plain)
                }
            } catch (e: GeneralSecurityException) {
                val reason = if (e is UserNotAuthenticatedException) {
                    "the device is locked; the stored passphrase opens once it is unlocked"
                } else {
                    "the stored passphrase did not open (${e.javaClass.simpleName})"
                }
                if (failure == null) failure = SecretUnavailable(reason, e)
            }
        }
        throw failure ?: SecretUnavailable("the key of the stored passphrase is gone")
    }

    // Both conversions go through buffers that are wiped, so no String of the passphrase is made.
    private fun encode(passphrase: CharArray): ByteArray {
        val buffer = Charsets.UTF_8.encode(CharBuffer.wrap(passphrase))
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        StoreSecret.wipe(buffer.array())
        return bytes
    }

    private fun decode(plain: ByteArray): CharArray {
        val buffer = Charsets.UTF_8.decode(ByteBuffer.wrap(plain))
        val chars = CharArray(buffer.remaining()).also { buffer.get(it) }
        StoreSecret.wipe(buffer.array())
        return chars
    }

    private companion object {
        const val PROVIDER = "AndroidKeyStore"
        const val ALIAS = "onionwire-store-passphrase-gated"

        /** The alias of the key made before the unlock gate. */
        const val LEGACY_ALIAS = "onionwire-store-passphrase"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
        const val TAG = "PassphraseCipher"
    }
}

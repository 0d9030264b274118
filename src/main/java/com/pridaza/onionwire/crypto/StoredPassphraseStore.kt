package com.pridaza.onionwire.crypto

import java.io.File
import java.io.IOException

/**
 * The stored-passphrase option: the passphrase encrypted under [cipher] and stored in [file], so
 * the app can open without the user typing it. Storing the passphrase means anyone who can use
 * the key behind [cipher] can recover it.
 *
 * Storage is encrypt-then-store: the passphrase is sealed under [cipher] and only the ciphertext
 * is written to [file]; nothing is written in plaintext.
 *
 * All reads/writes are blocking file I/O; callers run them off the main thread.
 *
 * Legacy-key handling: if [cipher] also implements [PassphraseKeyMigration] and a pre-gate key
 * is still pending, a successful unlock ([load]) re-seals the same passphrase and rewrites the
 * blob — after proving the NEW blob opens under the unlock-gated key before retiring the legacy
 * key, so a failed migration keeps both the old blob and the legacy key intact.
 */
class StoredPassphraseStore(
    private val file: File,
    private val cipher: PassphraseCipher,
) {

    /** The migration hooks, if the [cipher] supports the unlock-gate upgrade. */
    private val migrator: PassphraseKeyMigration?
        get() = cipher as? PassphraseKeyMigration

    /** Whether a passphrase has been stored (opt-in completed and not since wiped). */
    fun exists(): Boolean = file.isFile && file.length() > 0

    /** What actually backs the stored passphrase. */
    fun backing(): KeyBacking = cipher.backing()

    /**
     * Whether the [cipher] supports the unlock gate and reports it in effect, so the key is
     * unusable while the device is locked.
     */
    fun unlockGated(): Boolean =
        cipher is PassphraseKeyMigration && cipher.unlockGateInEffect()

    /** The on-disk location. */
    val path: String get() = file.absolutePath

    /**
     * Store [passphrase] encrypted. Call it only after explicit user consent.
     *
     * If the unlock gate is in effect the blob is verified by reading it back through the GATED
     * key before committing; a write whose readback fails is discarded, so a successful [save]
     * guarantees the stored blob opens.
     *
     * @throws IllegalArgumentException if the passphrase is empty.
     * @throws SecretUnavailable if the new blob does not read back under the unlock-gated key.
     */
    fun save(passphrase: CharArray) {
        require(passphrase.isNotEmpty()) { "refusing to store an empty passphrase" }
        val blob = cipher.seal(passphrase)
        try {
            // A verifier exists only when the unlock gate is in effect. Otherwise the blob is
            // written without a readback, and no legacy key is retired.
            val verifier = migrator?.takeIf { it.unlockGateInEffect() }
            writeVerified(blob, passphrase, verifier)
            // The readback is proven: only NOW is the legacy key retired.
            verifier?.retireLegacyKey()
        } finally {
            // The sealed blob is wiped even when the write or the readback throws.
            StoreSecret.wipe(blob)
        }
    }

    /**
     * Load the stored passphrase, if any. [Load.Absent] is a normal state (never opted in, or
     * forgotten); [Load.Unavailable] means a blob exists but cannot be read right now (e.g. the
     * device is still locked, so the gated key is inaccessible) — the caller should then ask
     * the user to type the passphrase rather than treating this as corruption.
     *
     * On a successful unlock while a legacy key is still pending, this re-seals the same
     * passphrase and rewrites the blob — after the new blob proves it opens, the legacy key is
     * retired. If that migration fails, both the old blob and the legacy key remain intact and
     * the valid unlock still succeeds (the failure is passed to
     * [PassphraseKeyMigration.noteMigrationFailure]); the passphrase is never lost to it.
     */
    fun load(): Load {
        // A zero-length file counts as absent, not as a corrupt blob.
        if (!exists()) return Load.Absent
        val blob = try {
            file.readBytes()
        } catch (e: IOException) {
            return Load.Unavailable(
                "the stored passphrase file could not be read (${e.message})",
            )
        }
        val passphrase = try {
            cipher.open(blob)
        } catch (e: SecretUnavailable) {
            // Prefer the cipher's own explanation (e.g. "the device is locked") when present so
            // the caller can show a locked-device prompt distinct from a corrupt blob.
            return Load.Unavailable(e.message ?: "the stored passphrase did not authenticate")
        } finally {
            // Only the ciphertext copy is wiped, on success or on throw. The opened passphrase
            // goes to the caller, who owns it.
            StoreSecret.wipe(blob)
        }
        // This runs after the ciphertext is wiped. Migration failures are swallowed, so the result
        // is Loaded whether or not it worked.
        migrateOnSuccessfulUnlock(passphrase)
        return Load.Loaded(passphrase)
    }

    /** Forget the stored passphrase and destroy its key — the only way back is re-typing it. */
    fun forget() {
        file.delete()
        // This also removes a temp file left behind by an interrupted save.
        File(file.parentFile, file.name + ".tmp").delete()
        cipher.deleteKey()
    }

    /**
     * Post-unlock legacy-key migration: when the gate is in effect and a legacy key is pending,
     * re-store the passphrase just proven to open through [save], which verifies the new blob
     * under the gated key before retiring the legacy key. Best-effort: a failure is recorded via
     * [PassphraseKeyMigration.noteMigrationFailure] and swallowed — the old blob and the legacy
     * key stay intact, and the valid unlock already succeeded.
     */
    private fun migrateOnSuccessfulUnlock(passphrase: CharArray) {
        val hook = migrator ?: return
        // With no legacy key pending, load never rewrites the blob.
        if (!hook.unlockGateInEffect() || !hook.legacyKeyPending()) return
        try {
            // The gate is in effect here, so save verifies through the gated key and retires the
            // legacy key only after that check passes.
            save(passphrase)
        } catch (e: Exception) {
            // This catches IO errors as well as SecretUnavailable, so a failed migration never
            // turns a valid unlock into a failure.
            hook.noteMigrationFailure(e.message ?: e.toString())
        }
    }

    /** The outcome of [load]. */
    sealed interface Load {
        /** The decrypted passphrase (the caller owns it and should wipe it after use). */
        class Loaded(val passphrase: CharArray) : Load

        /** No stored passphrase (never opted in, or forgotten). */
        data object Absent : Load

        /** A blob exists but cannot be read now (e.g. device locked); re-prompt, don't wipe. */
        data class Unavailable(val reason: String) : Load
    }

    /**
     * Writes [blob] to a temporary file, optionally proves it opens back to [passphrase] through
     * [verifier], then moves it over [file].
     */
    private fun writeVerified(blob: ByteArray, passphrase: CharArray, verifier: PassphraseKeyMigration?) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeBytes(blob)
        if (verifier != null) {
            // The check reads the bytes back from disk, not the in-memory blob, so it proves what
            // was actually written.
            val readBack = tmp.readBytes()
            try {
                val reopened = try {
                    verifier.openWithUnlockGate(readBack)
                } catch (e: SecretUnavailable) {
                    // The temp file is dropped before throwing, so the existing file and the
                    // legacy key stay untouched.
                    tmp.delete()
                    throw SecretUnavailable(
                        "the new passphrase blob did not open under the unlock-gated key; " +
                            "the previous blob and key were kept",
                        e,
                    )
                }
                try {
                    // Opening is not enough; the reopened passphrase must also match the one being
                    // stored.
                    if (!reopened.contentEquals(passphrase)) {
                        tmp.delete()
                        throw SecretUnavailable(
                            "the new passphrase blob did not read back identically; " +
                                "the previous blob and key were kept",
                        )
                    }
                } finally {
                    StoreSecret.wipe(reopened)
                }
            } finally {
                StoreSecret.wipe(readBack)
            }
        }
        // renameTo reports failure by returning false, not by throwing. In that case the
        // already-verified blob is written straight over the file.
        if (!tmp.renameTo(file)) {
            file.writeBytes(blob)
            tmp.delete()
        }
    }
}

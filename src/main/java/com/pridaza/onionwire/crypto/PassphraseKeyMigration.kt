package com.pridaza.onionwire.crypto

/**
 * The move from a legacy key (made before the unlock gate) to an unlock-gated one, a key that is
 * unusable while the device is locked. [StoredPassphraseStore] drives it.
 */
interface PassphraseKeyMigration {
    /** Whether new blobs are sealed under an unlock-gated key. */
    fun unlockGateInEffect(): Boolean

    /** Whether the legacy key still exists, so a blob may still be sealed under it. */
    fun legacyKeyPending(): Boolean

    /**
     * The passphrase sealed in [blob], opened under the unlock-gated key only.
     *
     * @throws SecretUnavailable if that key does not open it.
     */
    fun openWithUnlockGate(blob: ByteArray): CharArray

    /** Deletes the legacy key; call it only once the blob opens under the gated key. */
    fun retireLegacyKey()

    /** Records why a migration failed; the legacy key and its blob were kept. */
    fun noteMigrationFailure(reason: String)
}

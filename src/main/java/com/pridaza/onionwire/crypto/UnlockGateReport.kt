package com.pridaza.onionwire.crypto

/**
 * The state of the stored key's unlock-gated status, fit to render next to the passphrase
 * option.
 */
data class UnlockGateReport(
    /** Whether this platform supports the unlock gate at all. */
    val supported: Boolean,
    val sdkInt: Int,
    /** The key is unusable while the device is locked. */
    val keyIsUnlockGated: Boolean,
    /** A pre-gate key is still sealing the stored blob; the next successful unlock migrates it. */
    val legacyKeyPending: Boolean,
    val backing: KeyBacking,
    /** Non-null when the Keystore refused the unlock-gate flag; the reason it gave. */
    val gateRefusal: String?,
    /** The last legacy→gated migration failure, if any (the valid unlock still succeeded). */
    val migrationFailure: String?,
    /** Whether the platform itself reports the persisted key as unlock-gated. */
    val platformReportsGate: Boolean = false,
) {
    /** One line for the settings UI. */
    fun describe(): String {
        // The checks run in priority order. A gated key wins, and an unsupported SDK is reported
        // before any Keystore refusal or pending legacy key.
        if (keyIsUnlockGated) {
            return "key: ${backing.name.lowercase()}, unusable while the device is locked"
        }
        if (!supported) {
            return "key: ${backing.name.lowercase()}, unlock gate unsupported on SDK $sdkInt"
        }
        if (gateRefusal != null) {
            return "key: ${backing.name.lowercase()}, NOT unlock-gated — the Keystore refused the flag"
        }
        // This is reached only when the platform supports the gate and the Keystore did not refuse
        // the flag.
        if (legacyKeyPending) {
            return "key: ${backing.name.lowercase()}, NOT unlock-gated — pre-gate key, migrates on the next unlock"
        }
        return "key: ${backing.name.lowercase()}, NOT unlock-gated"
    }
}

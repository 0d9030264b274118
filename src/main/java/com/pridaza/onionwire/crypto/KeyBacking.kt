package com.pridaza.onionwire.crypto

/**
 * What holds the Keystore key behind the stored passphrase, as the platform reports it; any
 * `when` over it must cover every value.
 */
enum class KeyBacking {
    /** A separate secure chip (StrongBox). */
    STRONGBOX,
    /** The trusted execution environment, or other secure hardware. */
    HARDWARE,
    /** Software only; no hardware protection. */
    SOFTWARE,
    /** The platform did not say, or there is no key. */
    UNKNOWN,
}

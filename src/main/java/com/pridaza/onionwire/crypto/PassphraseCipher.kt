package com.pridaza.onionwire.crypto

/** Seals the store passphrase under a device key, and opens it again. */
interface PassphraseCipher {
    /** The passphrase encrypted and authenticated; the caller owns and wipes the result. */
    fun seal(passphrase: CharArray): ByteArray

    /**
     * The passphrase sealed in [blob]; the caller owns and wipes the result.
     *
     * @throws SecretUnavailable if no key opens it now.
     */
    fun open(blob: ByteArray): CharArray

    /** What holds the key. */
    fun backing(): KeyBacking

    /** Destroys the key; every blob sealed under it is lost. */
    fun deleteKey()
}

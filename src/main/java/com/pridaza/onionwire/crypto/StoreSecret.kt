package com.pridaza.onionwire.crypto

/** Overwrites secrets in memory once they are no longer needed. */
object StoreSecret {
    fun wipe(c: CharArray) = c.fill('\u0000')

    fun wipe(b: ByteArray) = b.fill(0)
}

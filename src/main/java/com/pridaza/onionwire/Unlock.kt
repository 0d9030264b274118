package com.pridaza.onionwire

import com.pridaza.onionwire.crypto.KeyBacking

/** Which unlock form the lock screen shows. */
sealed interface Unlock {
    /** Type the passphrase, with an optional notice above the form. */
    data class TypeIt(val notice: String? = null) : Unlock

    /** A passphrase is stored on this device, wrapped by a Keystore key with this [backing]. */
    data class OneTap(val backing: KeyBacking) : Unlock
}

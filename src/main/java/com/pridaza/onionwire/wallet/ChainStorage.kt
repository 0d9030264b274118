package com.pridaza.onionwire.wallet

import android.os.StatFs
import java.io.File

/** Room for chain data on the device. */
object ChainStorage {

    /** Bytes free to this app on [dir]'s filesystem; null when they cannot be read. */
    fun freeBytes(dir: File): Long? =
        // StatFs throws for a path it cannot stat, such as one that does not exist.
        runCatching { StatFs(dir.path).availableBytes }.getOrNull()
}

/*
 * Native code calls this back with the poller's data and a poll result.
 */
package uniffi.onionwire_sdk

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    @Throws(InternalException::class)
    fun callback(`data`: Long, `pollResult`: Byte)
}

/*
 * Converts WireException to and from an Int variant tag, with 1 for Failed and 2 for Stopped.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeWireError : FfiConverterRustBuffer<WireException> {
    override fun read(buf: ByteBuffer): WireException {
        // On read the tag is followed by one string, which becomes the exception's argument; any
        // other tag throws.
        return when(buf.getInt()) {
            1 -> WireException.Failed(
                FfiConverterString.read(buf),
                )
            2 -> WireException.Stopped(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    // Only the Int that specifies the variant is counted
    override fun allocationSize(value: WireException): ULong = 4UL

    override fun write(value: WireException, buf: ByteBuffer) {
        // write puts only the tag, matching the 4 bytes that allocationSize reports.
        when(value) {
            is WireException.Failed -> {
                buf.putInt(1)
                Unit
            }
            is WireException.Stopped -> {
                buf.putInt(2)
                Unit
            }
        }
    }

}

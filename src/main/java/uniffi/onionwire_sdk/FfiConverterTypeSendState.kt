/*
 * Maps SendState to and from a 4-byte int in a RustBuffer.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeSendState : FfiConverterRustBuffer<SendState> {
    // Variants are written 1-based on the wire.
    override fun read(buf: ByteBuffer) = try {
        // For example, 1 maps to the first entry. A value of 0, or one past entries.size, throws
        // and is rethrown as a RuntimeException.
        SendState.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: SendState) = 4UL

    override fun write(value: SendState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}

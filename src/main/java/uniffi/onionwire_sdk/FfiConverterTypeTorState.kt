/*
 * Maps each TorState to and from a 4-byte Int tag equal to its entry position plus one.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeTorState: FfiConverterRustBuffer<TorState> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 1 gives entries[0]; a tag of 0 or past the last entry fails the lookup and is
        // rethrown below.
        TorState.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TorState) = 4UL

    override fun write(value: TorState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}

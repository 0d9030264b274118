/*
 * Encodes ChainChoice as a 4-byte int holding its ordinal plus one.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeChainChoice: FfiConverterRustBuffer<ChainChoice> {
    override fun read(buf: ByteBuffer): ChainChoice = try {
        // Wire value 1 gives entries[0]; 0 or any value past the last entry is rethrown as
        // RuntimeException.
        ChainChoice.entries[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ChainChoice) = 4UL

    override fun write(value: ChainChoice, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}

/*
 * Encodes a List<WalletRow> as a 4-byte size then every row via FfiConverterTypeWalletRow, and
 * decodes that layout back.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeWalletRow: FfiConverterRustBuffer<List<WalletRow>> {
    override fun read(buf: ByteBuffer): List<WalletRow> {
        val len = buf.getInt()
        return List<WalletRow>(len) {
            FfiConverterTypeWalletRow.read(buf)
        }
    }

    override fun allocationSize(value: List<WalletRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeWalletRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<WalletRow>, buf: ByteBuffer) {
        // The count goes first so read knows how many rows to take before the buffer position
        // moves on.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeWalletRow.write(it, buf)
        }
    }
}

/*
 * Lists of TransferRow cross the buffer as a 4-byte element count, then each row in order via
 * FfiConverterTypeTransferRow.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTransferRow: FfiConverterRustBuffer<List<TransferRow>> {
    override fun read(buf: ByteBuffer): List<TransferRow> {
        val len = buf.getInt()
        // List(len) calls the row reader len times in index order, each call advancing the buffer
        // past one row.
        return List<TransferRow>(len) {
            FfiConverterTypeTransferRow.read(buf)
        }
    }

    override fun allocationSize(value: List<TransferRow>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTransferRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TransferRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTransferRow.write(it, buf)
        }
    }
}

/*
 * Converts a List<OutboxRow> to and from a ByteBuffer as a 4-byte count followed by each row in
 * list order, delegating every row to FfiConverterTypeOutboxRow.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeOutboxRow: FfiConverterRustBuffer<List<OutboxRow>> {
    override fun read(buf: ByteBuffer): List<OutboxRow> {
        val len = buf.getInt()
        return List<OutboxRow>(len) {
            FfiConverterTypeOutboxRow.read(buf)
        }
    }

    override fun allocationSize(value: List<OutboxRow>): ULong {
        val sizeForLength = 4UL
        // Per-row sizes are summed, so an empty list needs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeOutboxRow.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<OutboxRow>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeOutboxRow.write(it, buf)
        }
    }
}

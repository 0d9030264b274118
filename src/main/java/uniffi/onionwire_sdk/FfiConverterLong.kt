/*
 * Passes a Long across the boundary unchanged. Inside serialized buffers it is stored as 8 bytes,
 * so allocationSize is a fixed 8 whatever the value.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterLong: FfiConverter<Long, Long> {
    override fun lift(value: Long): Long {
        return value
    }

    override fun read(buf: ByteBuffer): Long {
        return buf.getLong()
    }

    override fun lower(value: Long): Long {
        return value
    }

    override fun allocationSize(value: Long): ULong = 8UL

    override fun write(value: Long, buf: ByteBuffer) {
        buf.putLong(value)
    }
}

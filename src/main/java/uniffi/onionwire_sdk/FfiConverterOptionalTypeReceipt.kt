/*
 * Adds a leading presence byte to the receipt converter so a null receipt can be sent. It writes 0
 * for absent, and 1 followed by the receipt's own encoding otherwise.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterOptionalTypeReceipt: FfiConverterRustBuffer<Receipt?> {
    override fun read(buf: ByteBuffer): Receipt? {
        // The tag byte is consumed even when null is returned, so the buffer position always moves
        // past it.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeReceipt.read(buf)
    }

    override fun allocationSize(value: Receipt?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // One tag byte is added to the receipt's size, which matches the single put before the
            // write in this object.
            return 1UL + FfiConverterTypeReceipt.allocationSize(value)
        }
    }

    override fun write(value: Receipt?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeReceipt.write(value, buf)
        }
    }
}

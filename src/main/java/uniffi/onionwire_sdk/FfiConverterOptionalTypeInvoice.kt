/*
 * Wraps the invoice converter for nullable values. A 0 byte marks null, while 1 is followed by the
 * invoice's own bytes.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterOptionalTypeInvoice: FfiConverterRustBuffer<Invoice?> {
    override fun read(buf: ByteBuffer): Invoice? {
        // Any nonzero tag counts as present, so the invoice bytes are read next.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeInvoice.read(buf)
    }

    override fun allocationSize(value: Invoice?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // Null takes 1 byte. A present invoice takes 1 plus whatever FfiConverterTypeInvoice
            // reports, and write must use that same count.
            return 1UL + FfiConverterTypeInvoice.allocationSize(value)
        }
    }

    override fun write(value: Invoice?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeInvoice.write(value, buf)
        }
    }
}

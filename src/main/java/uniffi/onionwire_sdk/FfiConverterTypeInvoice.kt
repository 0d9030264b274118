/*
 * Encodes an Invoice for a RustBuffer as the amountAtomic, address and memo strings, then the ts
 * long and the sig byte array, and decodes it in the same order.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeInvoice : FfiConverterRustBuffer<Invoice> {
    override fun read(buf: ByteBuffer): Invoice {
        // amountAtomic stays a string on both sides. The converter does no numeric parsing or
        // checking on it, and none on the signature bytes.
        return Invoice(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: Invoice) = (
            FfiConverterString.allocationSize(value.`amountAtomic`) +
                    FfiConverterString.allocationSize(value.`address`) +
                    FfiConverterString.allocationSize(value.`memo`) +
                    FfiConverterLong.allocationSize(value.`ts`) +
                    FfiConverterByteArray.allocationSize(value.`sig`)
            )

    override fun write(value: Invoice, buf: ByteBuffer) {
        FfiConverterString.write(value.`amountAtomic`, buf)
        FfiConverterString.write(value.`address`, buf)
        FfiConverterString.write(value.`memo`, buf)
        FfiConverterLong.write(value.`ts`, buf)
        FfiConverterByteArray.write(value.`sig`, buf)
    }
}

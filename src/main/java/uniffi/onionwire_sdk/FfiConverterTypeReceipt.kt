/*
 * Converts a Receipt to and from RustBuffer bytes in the fixed order txid, amountAtomic, address,
 * ts, sig. read, allocationSize and write all share that order.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeReceipt : FfiConverterRustBuffer<Receipt> {
    override fun read(buf: ByteBuffer): Receipt {
        // The first three reads are all strings, so swapping two of them would still parse but
        // would put, say, the txid into amountAtomic.
        return Receipt(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: Receipt) = (
            FfiConverterString.allocationSize(value.`txid`) +
                    FfiConverterString.allocationSize(value.`amountAtomic`) +
                    FfiConverterString.allocationSize(value.`address`) +
                    FfiConverterLong.allocationSize(value.`ts`) +
                    FfiConverterByteArray.allocationSize(value.`sig`)
            )

    override fun write(value: Receipt, buf: ByteBuffer) {
        FfiConverterString.write(value.`txid`, buf)
        FfiConverterString.write(value.`amountAtomic`, buf)
        FfiConverterString.write(value.`address`, buf)
        FfiConverterLong.write(value.`ts`, buf)
        FfiConverterByteArray.write(value.`sig`, buf)
    }
}

/*
 * Encodes and decodes an OutboxRow for the RustBuffer bridge in this order: messageId, status
 * text, attempts as an unsigned int, nextAttemptAt, and an optional lastError. write emits fields
 * in the order read expects, and allocationSize sums the same five sizes.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeOutboxRow : FfiConverterRustBuffer<OutboxRow> {
    override fun read(buf: ByteBuffer): OutboxRow {
        // status is read as a raw string and is not mapped to an enum here. lastError may come
        // back null.
        return OutboxRow(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: OutboxRow) = (
            FfiConverterLong.allocationSize(value.`messageId`) +
                    FfiConverterString.allocationSize(value.`status`) +
                    FfiConverterUInt.allocationSize(value.`attempts`) +
                    FfiConverterLong.allocationSize(value.`nextAttemptAt`) +
                    FfiConverterOptionalString.allocationSize(value.`lastError`)
            )

    override fun write(value: OutboxRow, buf: ByteBuffer) {
        FfiConverterLong.write(value.`messageId`, buf)
        FfiConverterString.write(value.`status`, buf)
        FfiConverterUInt.write(value.`attempts`, buf)
        FfiConverterLong.write(value.`nextAttemptAt`, buf)
        FfiConverterOptionalString.write(value.`lastError`, buf)
    }
}

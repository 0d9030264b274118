/*
 * Encodes a TransferRow as three strings (txid, amount and address) and decodes them in the same
 * order, so read, allocationSize and write must list the fields identically.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterTypeTransferRow : FfiConverterRustBuffer<TransferRow> {
  override fun read(buf: ByteBuffer): TransferRow {
      // Each read call advances buf, so argument order alone decides which string lands in which
      // field.
      return TransferRow(
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
      )
  }

  override fun allocationSize(value: TransferRow): ULong = (
          FfiConverterString.allocationSize(value.`txid`) +
          FfiConverterString.allocationSize(value.`amount`) +
          FfiConverterString.allocationSize(value.`address`)
  )

  override fun write(value: TransferRow, buf: ByteBuffer) {
              FfiConverterString.write(value.`txid`, buf)
              FfiConverterString.write(value.`amount`, buf)
              FfiConverterString.write(value.`address`, buf)
  }
}

/*
 * Encodes a WalletRow as a Long id, an optional name, three strings and a Long createdAt, and
 * decodes it in that exact order. allocationSize totals the same six fields so that the buffer
 * filled by write fits them.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterTypeWalletRow : FfiConverterRustBuffer<WalletRow> {
  override fun read(buf: ByteBuffer): WalletRow {
      // The two Long reads bracket the row, the first being id and the last createdAt, so moving
      // either one swaps the two values without any error.
      return WalletRow(
          FfiConverterLong.read(buf),
          FfiConverterOptionalString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterLong.read(buf),
      )
  }

  override fun allocationSize(value: WalletRow): ULong = (
          FfiConverterLong.allocationSize(value.`id`) +
          FfiConverterOptionalString.allocationSize(value.`name`) +
          FfiConverterString.allocationSize(value.`walletFilename`) +
          FfiConverterString.allocationSize(value.`onionLocator`) +
          FfiConverterString.allocationSize(value.`identityPubkeyHex`) +
          FfiConverterLong.allocationSize(value.`createdAt`)
  )

  override fun write(value: WalletRow, buf: ByteBuffer) {
              FfiConverterLong.write(value.`id`, buf)
              FfiConverterOptionalString.write(value.`name`, buf)
              FfiConverterString.write(value.`walletFilename`, buf)
              FfiConverterString.write(value.`onionLocator`, buf)
              FfiConverterString.write(value.`identityPubkeyHex`, buf)
              FfiConverterLong.write(value.`createdAt`, buf)
  }
}

/*
 * Converts WalletKeys as a required viewKey string followed by spendKey through the
 * optional-string converter, keeping that order in read, allocationSize and write.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterTypeWalletKeys : FfiConverterRustBuffer<WalletKeys> {
  override fun read(buf: ByteBuffer): WalletKeys {
      return WalletKeys(
          FfiConverterString.read(buf),
          FfiConverterOptionalString.read(buf),
      )
  }

  override fun allocationSize(value: WalletKeys): ULong = (
          FfiConverterString.allocationSize(value.`viewKey`) +
          FfiConverterOptionalString.allocationSize(value.`spendKey`)
  )

  override fun write(value: WalletKeys, buf: ByteBuffer) {
              FfiConverterString.write(value.`viewKey`, buf)
              // spendKey is written last, so read must take it second.
              FfiConverterOptionalString.write(value.`spendKey`, buf)
  }
}

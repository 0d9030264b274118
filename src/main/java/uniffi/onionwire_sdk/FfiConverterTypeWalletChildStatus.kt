/*
 * Serializes a twelve-field WalletChildStatus: strings, Booleans, two ULong heights and lastError
 * through the optional-string converter. read rebuilds the record positionally, and allocationSize
 * adds up each field's size so the caller can size the buffer before write. write then emits the
 * fields in the same order that read consumes them. A field that is added or moved has to change
 * all three methods together.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterTypeWalletChildStatus : FfiConverterRustBuffer<WalletChildStatus> {
  override fun read(buf: ByteBuffer): WalletChildStatus {
      // Constructor arguments follow field order, so the six Boolean reads rely purely on
      // position; swapping two of them would silently exchange running and walletOpen without any
      // error.
      return WalletChildStatus(
          FfiConverterString.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterString.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterBoolean.read(buf),
          FfiConverterString.read(buf),
          FfiConverterULong.read(buf),
          FfiConverterULong.read(buf),
          FfiConverterOptionalString.read(buf),
      )
  }

  /**
   * The sum must equal, field for field, the bytes write produces, or the buffer allocated from it
   * will be the wrong size.
   */
  override fun allocationSize(value: WalletChildStatus): ULong = (
          FfiConverterString.allocationSize(value.`state`) +
          FfiConverterBoolean.allocationSize(value.`running`) +
          FfiConverterBoolean.allocationSize(value.`walletOpen`) +
          FfiConverterBoolean.allocationSize(value.`needsPassphrase`) +
          FfiConverterBoolean.allocationSize(value.`configured`) +
          FfiConverterString.allocationSize(value.`chainSource`) +
          FfiConverterBoolean.allocationSize(value.`chainInProcess`) +
          FfiConverterBoolean.allocationSize(value.`nodeAvailable`) +
          FfiConverterString.allocationSize(value.`nodeState`) +
          FfiConverterULong.allocationSize(value.`height`) +
          FfiConverterULong.allocationSize(value.`targetHeight`) +
          FfiConverterOptionalString.allocationSize(value.`lastError`)
  )

  override fun write(value: WalletChildStatus, buf: ByteBuffer) {
              FfiConverterString.write(value.`state`, buf)
              FfiConverterBoolean.write(value.`running`, buf)
              FfiConverterBoolean.write(value.`walletOpen`, buf)
              FfiConverterBoolean.write(value.`needsPassphrase`, buf)
              FfiConverterBoolean.write(value.`configured`, buf)
              FfiConverterString.write(value.`chainSource`, buf)
              FfiConverterBoolean.write(value.`chainInProcess`, buf)
              FfiConverterBoolean.write(value.`nodeAvailable`, buf)
              FfiConverterString.write(value.`nodeState`, buf)
              FfiConverterULong.write(value.`height`, buf)
              FfiConverterULong.write(value.`targetHeight`, buf)
              FfiConverterOptionalString.write(value.`lastError`, buf)
  }
}

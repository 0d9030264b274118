/*
 * Converts a Tip record to and from RustBuffer bytes as four strings, a Long and a byte array,
 * always in that order. allocationSize gives the byte count that write will fill, so read,
 * allocationSize and write must list the same six fields in the same sequence.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

public object FfiConverterTypeTip : FfiConverterRustBuffer<Tip> {
  override fun read(buf: ByteBuffer): Tip {
      // Arguments are positional and each read advances buf, so reordering them would hand txid's
      // bytes to another field.
      return Tip(
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterString.read(buf),
          FfiConverterLong.read(buf),
          FfiConverterByteArray.read(buf),
      )
  }

  override fun allocationSize(value: Tip): ULong = (
          FfiConverterString.allocationSize(value.`txid`) +
          FfiConverterString.allocationSize(value.`amountAtomic`) +
          FfiConverterString.allocationSize(value.`address`) +
          FfiConverterString.allocationSize(value.`memo`) +
          FfiConverterLong.allocationSize(value.`ts`) +
          FfiConverterByteArray.allocationSize(value.`sig`)
  )

  override fun write(value: Tip, buf: ByteBuffer) {
              FfiConverterString.write(value.`txid`, buf)
              FfiConverterString.write(value.`amountAtomic`, buf)
              FfiConverterString.write(value.`address`, buf)
              FfiConverterString.write(value.`memo`, buf)
              FfiConverterLong.write(value.`ts`, buf)
              FfiConverterByteArray.write(value.`sig`, buf)
  }
}

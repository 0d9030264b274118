/*
 * Encodes a SelfProfile for the RustBuffer bridge as three strings, displayName, bio and xmrAddr,
 * and reads them back in that order.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeSelfProfile : FfiConverterRustBuffer<SelfProfile> {
    override fun read(buf: ByteBuffer): SelfProfile {
        // All three are non-optional strings, so each must be present in the buffer; no field is
        // validated here.
        return SelfProfile(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SelfProfile) = (
            FfiConverterString.allocationSize(value.`displayName`) +
                    FfiConverterString.allocationSize(value.`bio`) +
                    FfiConverterString.allocationSize(value.`xmrAddr`)
            )

    override fun write(value: SelfProfile, buf: ByteBuffer) {
        FfiConverterString.write(value.`displayName`, buf)
        FfiConverterString.write(value.`bio`, buf)
        FfiConverterString.write(value.`xmrAddr`, buf)
    }
}

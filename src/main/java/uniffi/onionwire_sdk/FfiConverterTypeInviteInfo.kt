/*
 * Moves an InviteInfo across the RustBuffer boundary as pubkeyHex, onion and the pq flag, in that
 * order.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeInviteInfo : FfiConverterRustBuffer<InviteInfo> {
    override fun read(buf: ByteBuffer): InviteInfo {
        return InviteInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Adding a field means updating read, this sum and write together, with the field at the same
     * position in all three.
     */
    override fun allocationSize(value: InviteInfo) = (
            FfiConverterString.allocationSize(value.`pubkeyHex`) +
                    FfiConverterString.allocationSize(value.`onion`) +
                    FfiConverterBoolean.allocationSize(value.`pq`)
            )

    override fun write(value: InviteInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`pubkeyHex`, buf)
        FfiConverterString.write(value.`onion`, buf)
        FfiConverterBoolean.write(value.`pq`, buf)
    }
}

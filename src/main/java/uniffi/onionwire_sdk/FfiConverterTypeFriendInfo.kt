/*
 * Serializes FriendInfo into a RustBuffer and back in this order: pubkeyHex, fingerprint, optional
 * petname, onion, then the lastConnectOk and pq flags. The caller sizes the buffer with
 * allocationSize before calling write. read consumes bytes in exactly the order write produced
 * them.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeFriendInfo : FfiConverterRustBuffer<FriendInfo> {
    override fun read(buf: ByteBuffer): FriendInfo {
        return FriendInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Sum of each field's encoded size. It must cover every field that write emits, or the buffer
     * will be too small.
     */
    override fun allocationSize(value: FriendInfo) = (
            FfiConverterString.allocationSize(value.`pubkeyHex`) +
                    FfiConverterString.allocationSize(value.`fingerprint`) +
                    FfiConverterOptionalString.allocationSize(value.`petname`) +
                    FfiConverterString.allocationSize(value.`onion`) +
                    FfiConverterBoolean.allocationSize(value.`lastConnectOk`) +
                    FfiConverterBoolean.allocationSize(value.`pq`)
            )

    override fun write(value: FriendInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`pubkeyHex`, buf)
        FfiConverterString.write(value.`fingerprint`, buf)
        FfiConverterOptionalString.write(value.`petname`, buf)
        FfiConverterString.write(value.`onion`, buf)
        FfiConverterBoolean.write(value.`lastConnectOk`, buf)
        FfiConverterBoolean.write(value.`pq`, buf)
    }
}

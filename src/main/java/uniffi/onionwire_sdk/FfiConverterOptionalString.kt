/*
 * Encodes a nullable string as a one-byte tag and then, if present, the string's own encoding.
 * Read, write and allocationSize must keep this tag in step.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        // Only 0 means null; any other tag byte is treated as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A non-null string costs one tag byte plus its own encoded size.
            return 1UL + FfiConverterString.allocationSize(value)
        }
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}

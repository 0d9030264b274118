/*
 * Serializes a nullable tip as a one-byte presence flag, then the tip's own encoding when the flag
 * is set.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterOptionalTypeTip: FfiConverterRustBuffer<Tip?> {
    override fun read(buf: ByteBuffer): Tip? {
        // A 0 flag returns null without reading further; any other flag reads a tip.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTip.read(buf)
    }

    override fun allocationSize(value: Tip?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present tip needs one byte more than FfiConverterTypeTip reports.
            return 1UL + FfiConverterTypeTip.allocationSize(value)
        }
    }

    override fun write(value: Tip?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTip.write(value, buf)
        }
    }
}

/*
 * Carries a RotateOutcome across the RustBuffer bridge as two unsigned ints, notified then
 * friends.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeRotateOutcome : FfiConverterRustBuffer<RotateOutcome> {
    override fun read(buf: ByteBuffer): RotateOutcome {
        // Both fields have the same type, so only their position tells them apart; notified must
        // be read first.
        return RotateOutcome(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: RotateOutcome) = (
            FfiConverterUInt.allocationSize(value.`notified`) +
                    FfiConverterUInt.allocationSize(value.`friends`)
            )

    override fun write(value: RotateOutcome, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`notified`, buf)
        FfiConverterUInt.write(value.`friends`, buf)
    }
}

/*
 * Converts a FlushOutcome to and from RustBuffer bytes as three unsigned ints: attempted,
 * delivered, then remaining. read, allocationSize and write must keep that order, because the
 * bytes carry no field names.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterTypeFlushOutcome : FfiConverterRustBuffer<FlushOutcome> {
    override fun read(buf: ByteBuffer): FlushOutcome {
        // Constructor arguments are positional, so the first int read becomes attempted.
        return FlushOutcome(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: FlushOutcome) = (
            FfiConverterUInt.allocationSize(value.`attempted`) +
                    FfiConverterUInt.allocationSize(value.`delivered`) +
                    FfiConverterUInt.allocationSize(value.`remaining`)
            )

    override fun write(value: FlushOutcome, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`attempted`, buf)
        FfiConverterUInt.write(value.`delivered`, buf)
        FfiConverterUInt.write(value.`remaining`, buf)
    }
}

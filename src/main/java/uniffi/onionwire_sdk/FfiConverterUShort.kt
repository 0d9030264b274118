package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterUShort: FfiConverter<UShort, Short> {
    override fun lift(value: Short): UShort {
        return value.toUShort()
    }

    // Lifts a value passed as a widened Int, keeping only its low 16 bits.
    fun lift(value: Int): UShort {
        // Truncates to the low 16 bits, so 65535 and -1 both lift to 65535u.
        return value.toShort().toUShort()
    }

    override fun read(buf: ByteBuffer): UShort {
        return lift(buf.getShort())
    }

    override fun lower(value: UShort): Short {
        return value.toShort()
    }

    /**
     * Fixed two-byte width, matching what write and read consume.
     */
    override fun allocationSize(value: UShort) = 2UL

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }
}

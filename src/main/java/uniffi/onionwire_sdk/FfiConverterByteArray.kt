/*
 * Stores a byte array in a RustBuffer as a 4-byte length followed by the raw bytes, and reads that
 * layout back.
 */
package uniffi.onionwire_sdk

import java.nio.ByteBuffer

object FfiConverterByteArray: FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        // A negative length here makes the ByteArray constructor throw.
        val len = buf.int
        val byteArr = ByteArray(len)
        buf[byteArr]
        return byteArr
    }

    override fun allocationSize(value: ByteArray): ULong {
        // A 5-byte array takes 4 + 5 = 9 bytes.
        return value.size.toULong() + 4UL
    }

    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)

    }

}

/*
 * Hands the unread bytes of a direct ByteBuffer to native code as a pointer and length, with no
 * copy. Only lower works: lift, read, write and allocationSize all throw IllegalStateException
 * through error(). So this converter serves only as an argument passed from Kotlin to Rust, never
 * as a return value or a field.
 */
package uniffi.onionwire_sdk

import com.sun.jna.Native
import java.nio.ByteBuffer

object FfiConverterByRefBytes : FfiConverter<java.nio.ByteBuffer, ForeignBytes.ByValue> {
    // A direct ByteBuffer is required for Native.getDirectBufferPointer(...).
    override fun lower(value: java.nio.ByteBuffer): ForeignBytes.ByValue {
        require(value.isDirect) {
            "UniFFI zero-copy &[u8] requires a direct ByteBuffer. Use ByteBuffer.allocateDirect()."
        }
        // remaining() is limit minus position, so a buffer at position 3 with limit 10 sends len
        // 7. Its pointer sits 3 bytes past the buffer's base address.
        val length = value.remaining()
        return ForeignBytes.ByValue().also {
            it.len = length
            // An empty buffer sends a null data pointer with length zero; otherwise the pointer
            // marks the buffer's position, where the counted bytes start.
            it.data = if (length == 0) null else Native.getDirectBufferPointer(value).share(value.position().toLong())
        }
    }

    /**
     * No buffer is ever built from native data here, so calling this always fails at runtime.
     */
    override fun lift(value: ForeignBytes.ByValue): java.nio.ByteBuffer =
        error("ByRef bytes cannot be lifted: zero-copy &[u8] only flows foreign->Rust")

    /**
     * Nested layouts need a length-prefixed copy, which this pointer-only form cannot give.
     */
    override fun read(buf: java.nio.ByteBuffer): java.nio.ByteBuffer =
        error("ByRef bytes cannot be read from a buffer: zero-copy &[u8] is only supported in argument position, not nested in records/options/etc.")
    override fun write(value: java.nio.ByteBuffer, buf: java.nio.ByteBuffer) =
        error("ByRef bytes cannot be written to a buffer: zero-copy &[u8] is only supported in argument position, not nested in records/options/etc.")
    override fun allocationSize(value: java.nio.ByteBuffer): ULong =
        error("ByRef bytes have no RustBuffer allocation size: zero-copy &[u8] is only supported in argument position, not nested in records/options/etc.")
}

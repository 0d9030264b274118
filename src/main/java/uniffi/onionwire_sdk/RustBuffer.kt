package uniffi.onionwire_sdk

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * This is a helper for safely working with byte buffers returned from the Rust code.
 * A rust-owned buffer is represented by its capacity, its current length, and a
 * pointer to the underlying data.
 */

@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    // Note: `capacity` and `len` are actually `ULong` values, but JVM only supports signed values.
    // When dealing with these fields, make sure to call `toULong()`.
    @JvmField
    var capacity: Long = 0

    @JvmField
    var len: Long = 0

    @JvmField
    var data: Pointer? = null

    /**
     * Passed by value in native calls; ByReference passes a pointer.
     */
    class ByValue : RustBuffer(), Structure.ByValue

    class ByReference : RustBuffer(), Structure.ByReference

    /**
     * Copies the pointer, not the bytes; free only one buffer afterward.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    /**
     * Null when data is null; the view reads native memory and is invalid after free.
     */
    fun asByteBuffer(): ByteBuffer? {
        return this.data?.let {
            val buffer: ByteBuffer? = it.getByteBuffer(0, this.len)
            buffer?.order(ByteOrder.BIG_ENDIAN)
            buffer
        }
    }

    companion object {
        internal fun alloc(size: ULong = 0UL): uniffi.onionwire_sdk.RustBuffer.ByValue {
            val status = UniffiRustCallStatus()
            // Note: need to convert the size to a `Long` value to make this work with JVM.
            val value = UniffiLib.ffi_onionwire_sdk_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            // A null pointer is rejected even for size zero.
            if(value.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
            return value
        }

        /**
         * Wraps a pointer without allocating; a ULong above Long.MAX_VALUE wraps, e.g. 2^63
         * becomes Long.MIN_VALUE.
         */
        internal fun create(capacity: ULong, len: ULong, data: Pointer?): uniffi.onionwire_sdk.RustBuffer.ByValue {
            var buf = uniffi.onionwire_sdk.RustBuffer.ByValue()
            buf.capacity = capacity.toLong()
            buf.len = len.toLong()
            buf.data = data
            return buf
        }

        /**
         * buf must not be used after this.
         */
        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.ffi_onionwire_sdk_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }
}

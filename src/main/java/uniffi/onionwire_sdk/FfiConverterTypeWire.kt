package uniffi.onionwire_sdk

import java.nio.ByteBuffer

/**
 * Passes a Wire across the FFI boundary as its native handle.
 */
public object FfiConverterTypeWire : FfiConverter<Wire, Long> {
  override fun lower(value: Wire): Long {
      // Each lower call passes a handle from uniffiCloneHandle, not value's own.
      return value.uniffiCloneHandle()
  }

  override fun lift(value: Long): Wire {
      return Wire(UniffiWithHandle, value)
  }

  override fun read(buf: ByteBuffer): Wire {
      return lift(buf.getLong())
  }

  /**
   * The handle is a single 8-byte Long.
   */
  override fun allocationSize(value: Wire) = 8UL

  override fun write(value: Wire, buf: ByteBuffer) {
      buf.putLong(lower(value))
  }
}

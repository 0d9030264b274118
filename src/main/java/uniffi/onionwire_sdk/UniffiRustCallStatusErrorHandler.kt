/*
 * Turns a native error buffer into a Kotlin error of type E.
 */
package uniffi.onionwire_sdk

internal interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}

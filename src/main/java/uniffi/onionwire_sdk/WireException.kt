/*
 * Defines the error type raised by Rust calls in this package: two variants, Failed and Stopped,
 * each carrying a message and decoded from a Rust buffer by ErrorHandler.
 */
package uniffi.onionwire_sdk

// ------- Exception -------
sealed class WireException(message: String): Exception(message) {
        // Each variant is a nested class
        
        class Failed(message: String) : WireException(message)
        class Stopped(message: String) : WireException(message)
        

        

        companion object ErrorHandler : UniffiRustCallStatusErrorHandler<WireException> {
            /**
             * Choosing the variant and reading its message from the buffer is left to
             * FfiConverterTypeWireError.
             */
            override fun lift(error_buf: RustBuffer.ByValue): WireException = FfiConverterTypeWireError.lift(error_buf)
        }
    
}

/*
 * Exception that carries only a message, with no cause or other fields.
 */
package uniffi.onionwire_sdk

public class InternalException(message: String) : kotlin.Exception(message)

/*
 * Declares an empty singleton object that carries no members or state.
 */
package uniffi.onionwire_sdk

object UniffiWithHandle

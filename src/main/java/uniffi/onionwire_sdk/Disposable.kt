package uniffi.onionwire_sdk

/**
 * Objects holding a native handle; destroy releases it.
 */
interface Disposable {
    fun destroy()
}

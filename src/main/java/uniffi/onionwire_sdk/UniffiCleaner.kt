package uniffi.onionwire_sdk

/**
 * Runs a clean-up task once its object becomes unreachable, or earlier through Cleanable.clean.
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object
}

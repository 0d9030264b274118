/*
 * Adapts JNA's shared Cleaner to UniffiCleaner: register hands the object and task to it, and
 * wraps the handle it returns so clean can run the task early.
 */
package uniffi.onionwire_sdk

import com.sun.jna.internal.Cleaner

/**
 * UniffiCleaner backed by JNA's own cleaner thread.
 */
internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return object : UniffiCleaner.Cleanable {
            override fun clean() = cleanable.clean()
        }
    }
}

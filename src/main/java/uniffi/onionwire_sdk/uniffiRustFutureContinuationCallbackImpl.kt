package uniffi.onionwire_sdk

import kotlin.coroutines.resume

/**
 * Resumes the coroutine stored under the callback's data handle with the poll result, and removes
 * the handle so that it resumes only once.
 */
internal object uniffiRustFutureContinuationCallbackImpl: UniffiRustFutureContinuationCallback {
    override fun callback(`data`: Long, `pollResult`: Byte,) {
        val continuation = uniffiContinuationHandleMap.remove(`data`)
        continuation.resume(`pollResult`)
    }
}

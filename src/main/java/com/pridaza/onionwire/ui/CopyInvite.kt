package com.pridaza.onionwire.ui

import android.content.ClipData
import android.content.ClipDescription
import android.os.Build
import android.os.PersistableBundle

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/**
 * Copy the share-value to the system clipboard.
 *
 * On API 33+ the clip is flagged [ClipDescription.EXTRA_IS_SENSITIVE], so the system treats the
 * invite as sensitive content. Once copied, [copied] is told so.
 */
suspend fun copyInvite(payload: String, clipboard: Clipboard, copied: (Boolean) -> Unit = {}) {
    val clip = ClipData.newPlainText("onionwire invite", payload)
    // EXTRA_IS_SENSITIVE exists only from API 33, so older releases copy the clip without the
    // flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        clip.description.extras = PersistableBundle().apply {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        }
    }
    clipboard.setClipEntry(ClipEntry(clip))
    // This is reached only after setClipEntry returns; if that call throws, copied is not called.
    copied(true)
}

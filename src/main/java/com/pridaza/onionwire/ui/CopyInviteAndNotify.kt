/*
 * Runs the suspending invite supplier, copies its result to the clipboard, and shows a toast for
 * the outcome.
 */
package com.pridaza.onionwire.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyInviteAndNotify(invite: suspend () -> String, clipboard: Clipboard, context: Context) {
    // An exception from invite() shows the failure toast instead of propagating.
    runCatching { invite() }
        .onSuccess { copyInvite(it, clipboard); Toast.makeText(context, "Invite address copied", Toast.LENGTH_SHORT).show() }
        .onFailure { Toast.makeText(context, "Could not read the invite", Toast.LENGTH_SHORT).show() }
}

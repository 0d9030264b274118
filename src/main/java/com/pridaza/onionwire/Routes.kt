package com.pridaza.onionwire

import com.pridaza.onionwire.ui.components.OwTab

/** The navigation routes of the three bottom tabs. */
object Routes {
    /** The tab shown at [route], or null when [route] is not a tab. */
    fun tabOf(route: String?): OwTab? = when (route) {
        "chats" -> OwTab.Chats
        "wallet" -> OwTab.Wallet
        "settings" -> OwTab.Settings
        else -> null
    }

    fun routeOf(tab: OwTab): String = when (tab) {
        OwTab.Chats -> "chats"
        OwTab.Wallet -> "wallet"
        OwTab.Settings -> "settings"
    }
}

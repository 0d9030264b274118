package com.pridaza.onionwire.ui

/** [s] cut to its first [head] and last [tail] characters around "…"; short enough text stays whole. */
fun shortId(s: String, head: Int = 8, tail: Int = 4): String =
    if (s.length <= head + tail + 1) s else s.take(head) + "…" + s.takeLast(tail)

/** An onion address shortened like [shortId], keeping its ".onion" suffix. */
fun shortOnion(onion: String): String {
    val host = onion.removeSuffix(".onion")
    return shortId(host, head = 10, tail = 6) + onion.drop(host.length)
}

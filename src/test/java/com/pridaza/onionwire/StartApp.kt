package com.pridaza.onionwire

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): MainActivity under Robolectric, the app's host here, after the installer's and
 * the device's part. Prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = AppHarness().launch()
        app.idle(2_000)
        app.screen().forEach(::println)
        app.screenshot(File("target/start.png"))
        app.close()
    }
}

package com.pridaza.onionwire

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.pridaza.onionwire.keepalive.NodeHost
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import standin.keystore.AndroidKeyStoreStandIn
import uniffi.onionwire_sdk.Wire
import uniffi.onionwire_sdk.openWire

/**
 * Runs MainActivity under Robolectric the way a device would, after the installer's and the device's
 * part, and drives its Compose UI through the semantics tree, as a person would through the screen.
 */
class AppHarness {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    private val others = mutableListOf<Wire>()

    init {
        forgetFactoryApplication()
        // The device's keystore, and the programs an install puts into nativeLibraryDir.
        AndroidKeyStoreStandIn.install()
        val libDir = File(app.applicationInfo.nativeLibraryDir ?: File(app.dataDir, "lib").path)
        app.applicationInfo.nativeLibraryDir = libDir.path
        libDir.mkdirs()
        for ((program, name) in listOf("monero-wallet-rpc" to "libmonero_wallet_rpc.so", "arti" to "libarti.so")) {
            File("stubs/programs/$program").copyTo(File(libDir, name), overwrite = true).setExecutable(true)
        }
    }

    fun launch(): AppHarness = apply { controller = Robolectric.buildActivity(MainActivity::class.java).setup() }

    /** Launches, types [passphrase] and unlocks; returns once the roster shows. */
    fun unlocked(passphrase: String = "correct horse"): AppHarness = apply {
        launch()
        type("Passphrase", passphrase)
        click("Unlock")
        waitFor("YOUR FINGERPRINT")
    }

    /** The activity's view model, as the app's screens hold it. */
    val vm: WireViewModel get() = ViewModelProvider(controller.get())[WireViewModel::class.java]

    /** A second identity: a wire opened through the bindings on another home in this process. */
    fun openOther(name: String): Wire =
        runBlocking { openWire(File(app.filesDir, name).path, "$name's passphrase") }.also { others += it }

    /** Ends the activity (and its view model), the node and the other identities, as when the process goes away. */
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        NodeHost.lock()
        runBlocking { others.forEach { runCatching { it.shutdown() } } }
        idle(200)
        forgetFactoryApplication()
    }

    /** The default view-model factory keeps the first Application it saw; each test has its own. */
    private fun forgetFactoryApplication() =
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)

    private fun root(view: View = controller.get().window.decorView): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * The nodes of every window, the topmost (a dialog's, a menu's) first, after the measure and
     * layout that a drawn frame would run (Robolectric does not always draw).
     */
    fun nodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().run {
        viewRootNames.reversed().mapNotNull { root(getRootView(it)) }
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text on the screen, in tree order. */
    fun screen(): List<String> = nodes().flatMap { it.texts() }

    /** Lets the main looper, Compose's frames and the background work run for about [ms]. */
    fun idle(ms: Long = 50) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits until [check] holds, letting the app run meanwhile. */
    fun until(timeoutMs: Long = 20_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!check()) {
            check(System.currentTimeMillis() < end) { "never happened; the screen shows ${screen()}" }
            idle(20)
        }
    }

    /** The first node that shows [text] (a part of one of its texts, or all of one if [exact]), once it shows. */
    fun waitFor(text: String, exact: Boolean = false): SemanticsNode {
        var found: SemanticsNode? = null
        until { found = nodes().firstOrNull { node -> node.texts().any { if (exact) it == text else text in it } }; found != null }
        return found!!
    }

    fun shows(text: String): Boolean = screen().any { text in it }

    fun click(text: String, exact: Boolean = false) {
        val node = waitFor(text, exact)
        val action = node.config.getOrNull(SemanticsActions.OnClick)?.action
            ?: error("\"$text\" is not clickable")
        action()
        idle()
    }

    /** Back, as the system's back gesture. */
    fun back() {
        controller.get().onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Opens the overflow menu and clicks [entry] in it (a window of its own). */
    fun clickInMenu(entry: String) {
        // The popup polls its place on every frame; vsync answered at once would never let the looper rest.
        ShadowChoreographer.setPaused(true)
        click("More actions")
        click(entry, exact = true)
    }

    /** Focuses the text field labelled [label], as a tap would, and types [value]. */
    fun type(label: String, value: String) {
        var field: SemanticsNode? = null
        until {
            field = nodes().firstOrNull { n -> SemanticsActions.SetText in n.config && n.texts().any { label in it } }
            field != null
        }
        field!!.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        field!!.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** A picture of the screen, drawn as the window draws it. */
    fun screenshot(file: File) {
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

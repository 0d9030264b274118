/*
 * Checks StoredPassphraseStore paired with KeystorePassphraseCipher on the installed keystore
 * replacement, under Robolectric. setUp installs it, builds the cipher, deletes any key an earlier
 * test left, and points a store at a file in a new temporary folder. The tests cover the Absent,
 * Loaded and Unavailable load results, that the file never holds the plain passphrase, that an
 * empty one is refused, and that forget removes the file.
 */
package com.pridaza.onionwire.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.keystore.AndroidKeyStoreStandIn
import java.io.File

/** StoredPassphraseStore with KeystorePassphraseCipher on the Keystore stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoredPassphraseStoreTest {

    /**
     * TemporaryFolder makes a fresh folder per test and deletes it after, so no saved file carries
     * over.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var cipher: KeystorePassphraseCipher
    private lateinit var file: File
    private lateinit var store: StoredPassphraseStore

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        cipher = KeystorePassphraseCipher(RuntimeEnvironment.getApplication())
        // The stand-in keystore is process-wide; each test starts without keys.
        cipher.deleteKey()
        file = File(folder.root, "store-passphrase.bin")
        store = StoredPassphraseStore(file, cipher)
    }

    @Test
    fun savesLoadsAndForgets() {
        assertEquals(StoredPassphraseStore.Load.Absent, store.load())

        store.save("correct horse".toCharArray())
        // ISO-8859-1 maps each byte to one char, so a passphrase stored as plain ASCII would be
        // found by this search.
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("correct horse"))
        val loaded = store.load() as StoredPassphraseStore.Load.Loaded
        assertEquals("correct horse", String(loaded.passphrase))
        assertTrue(store.unlockGated())
        // The key on this keystore reports software backing.
        assertEquals(KeyBacking.SOFTWARE, store.backing())

        store.forget()
        assertFalse(store.exists())
        assertEquals(StoredPassphraseStore.Load.Absent, store.load())
    }

    @Test
    fun refusesEmptyPassphraseAndReportsLostKeyAsUnavailable() {
        // An empty passphrase is refused with IllegalArgumentException before anything is written.
        assertThrows(IllegalArgumentException::class.java) { store.save(CharArray(0)) }
        assertFalse(store.exists())

        // A blob whose key was deleted reads back as Unavailable and stays on disk.
        store.save("correct horse".toCharArray())
        // Deleting the key after saving leaves a blob that can no longer be decrypted.
        cipher.deleteKey()
        assertTrue(store.load() is StoredPassphraseStore.Load.Unavailable)
        assertTrue(store.exists())
    }
}

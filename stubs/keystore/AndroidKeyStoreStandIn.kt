/*
 * Stand-in for the device's Android Keystore: the "AndroidKeyStore" JCA provider, which Robolectric
 * does not have. It serves only what crypto/KeystorePassphraseCipher calls:
 *  - KeyStore "AndroidKeyStore": the secret keys of this process, kept in memory by alias
 *    (load, containsAlias, getKey, deleteEntry);
 *  - KeyGenerator "AES": takes a KeyGenParameterSpec and stores the new key under its alias;
 *  - SecretKeyFactory "AES": answers the KeyInfo of a stored key.
 * The keys are plain AES keys (SecretKeySpec), so the JDK's own "AES/GCM/NoPadding" does the cipher
 * work. It is a software keystore: no StrongBox, no secure hardware, and no lock screen to enforce
 * the unlocked-device flag (it is kept and reported in KeyInfo).
 * The tests and the start call install(); the app's code never does.
 */
package standin.keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactorySpi
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    const val NAME = "AndroidKeyStore"

    /** A stored key and the spec it was generated from. */
    class Entry(val key: SecretKey, val spec: KeyGenParameterSpec, val created: Date)

    /** The keystore's contents, by alias, for the whole process (as on a device). */
    val entries = ConcurrentHashMap<String, Entry>()

    /**
     * Registers the provider; calling it again does nothing. A provider left by another class
     * loader (another Robolectric sandbox) is replaced, since its classes do not see this one's.
     */
    @Synchronized
    fun install() {
        val present = Security.getProvider(NAME)
        if (present?.javaClass == Provider::class.java) return
        if (present != null) Security.removeProvider(NAME)
        Security.addProvider(Provider())
    }

    class Provider : java.security.Provider(NAME, "1.0", "stand-in for the Android Keystore") {
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
            put("SecretKeyFactory.AES", Factory::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        // The store lives in memory; there is nothing to read.
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}

        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key

        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())

        override fun engineSize(): Int = entries.size

        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)

        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created

        // It holds secret keys only, never certificates.
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

        override fun engineGetCertificate(alias: String): Certificate? = null

        override fun engineIsCertificateEntry(alias: String): Boolean = false

        override fun engineGetCertificateAlias(cert: Certificate): String? = null

        // Keys enter only through the KeyGenerator, and the store is never written out.
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw KeyStoreException("keys are made by the KeyGenerator only")

        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("keys are made by the KeyGenerator only")

        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("this store holds no certificates")

        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("the store is not written out")
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
        }

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("a KeyGenParameterSpec is required")

        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("a KeyGenParameterSpec is required")

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "the generator was not initialised" }
            // A device without StrongBox answers the same.
            if (spec.isStrongBoxBacked) throw StrongBoxUnavailableException("no StrongBox here")
            // An unset size (-1) gets the platform's default for AES.
            val bits = if (spec.keySize > 0) spec.keySize else 128
            val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
            entries[spec.keystoreAlias] = Entry(key, spec, Date())
            return key
        }
    }

    class Factory : SecretKeyFactorySpi() {
        override fun engineGetKeySpec(key: SecretKey, keySpec: Class<*>): KeySpec {
            if (keySpec != KeyInfo::class.java) throw InvalidKeySpecException("only KeyInfo is served")
            val (alias, entry) = entries.entries.firstOrNull { it.value.key == key }
                ?: throw InvalidKeySpecException("not a key of this keystore")
            val spec = entry.spec
            return KeyInfo(
                alias,
                false, // insideSecureHardware
                KeyProperties.ORIGIN_GENERATED,
                entry.key.encoded.size * 8,
                spec.keyValidityStart,
                spec.keyValidityForOriginationEnd,
                spec.keyValidityForConsumptionEnd,
                spec.purposes,
                spec.encryptionPaddings,
                spec.signaturePaddings,
                if (spec.isDigestsSpecified) spec.digests else emptyArray(),
                spec.blockModes,
                spec.isUserAuthenticationRequired,
                spec.userAuthenticationValidityDurationSeconds,
                spec.userAuthenticationType,
                false, // userAuthenticationRequirementEnforcedBySecureHardware
                spec.isUserAuthenticationValidWhileOnBody,
                spec.isUnlockedDeviceRequired,
                spec.isUserPresenceRequired,
                spec.isInvalidatedByBiometricEnrollment,
                spec.isUserConfirmationRequired,
                KeyProperties.SECURITY_LEVEL_SOFTWARE,
                spec.maxUsageCount,
            )
        }

        // Keys enter only through the KeyGenerator.
        override fun engineGenerateSecret(keySpec: KeySpec): SecretKey =
            throw InvalidKeySpecException("keys are made by the KeyGenerator only")

        override fun engineTranslateKey(key: SecretKey): SecretKey =
            throw InvalidKeyException("keys are made by the KeyGenerator only")
    }
}

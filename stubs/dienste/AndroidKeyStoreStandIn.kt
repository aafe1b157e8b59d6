// Steht fuer den Android-Keystore des Geraets (JCA-Provider "AndroidKeyStore"), den Robolectric nicht hat:
// MasterKeys/EncryptedFile (proof/BeweisSpeicher) und Tink legen dort ihren AES-Hauptschluessel an.
// Hier ein KeyStore mit Eintraegen im Speicher und ein KeyGenerator "AES", der eine KeyGenParameterSpec nimmt und
// den Schluessel unter ihrem Alias ablegt. Start und Tests rufen AndroidKeyStoreStandIn.installiere() vor dem ersten Gebrauch.
package com.dravivel.vorsatz.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"
    private val eintraege = ConcurrentHashMap<String, Pair<Key, Date>>()

    /** Fuegt den Provider hinzu; ein schon vorhandener aus einer anderen Sandbox (anderer Klassenlader) wird ersetzt */
    fun installiere() {
        val da = Security.getProvider(NAME)
        if (da is Anbieter) return
        if (da != null) Security.removeProvider(NAME)
        Security.addProvider(Anbieter())
    }

    class Anbieter : Provider(NAME, "1.0", "Stand-in fuer den Android-Keystore") {
        init {
            put("KeyStore.$NAME", Speicher::class.java.name)
            put("KeyGenerator.AES", Erzeuger::class.java.name)
        }
    }

    class Speicher : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = eintraege[alias]?.first
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = eintraege[alias]?.second
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            eintraege[alias] = key to Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw KeyStoreException("Nur Schluesselobjekte")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("Keine Zertifikate")
        override fun engineDeleteEntry(alias: String) {
            eintraege.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(eintraege.keys.toList())
        override fun engineContainsAlias(alias: String) = eintraege.containsKey(alias)
        override fun engineSize() = eintraege.size
        override fun engineIsKeyEntry(alias: String) = eintraege.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("Der Keystore wird nicht exportiert")
        // wie der echte: geladen wird nur mit load(null)
        override fun engineLoad(stream: InputStream?, password: CharArray?) = require(stream == null) { "InputStream not supported" }
    }

    class Erzeuger : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var zufall = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec noetig")
            random?.let { zufall = it }
        }
        override fun engineInit(random: SecureRandom?) = throw IllegalStateException("KeyGenParameterSpec noetig")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("KeyGenParameterSpec noetig")

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("Nicht initialisiert")
            // When the spec gives no key size, 256 bits are used here; the Android keystore
            // defaults AES keys to 128 bits.
            val bits = if (s.keySize > 0) s.keySize else 256
            // The key is a plain SecretKeySpec whose raw bytes can be read, and the spec's
            // purposes, block modes and paddings are ignored. Android keystore keys give no
            // encoded bytes and can only be used as their spec allows.
            return SecretKeySpec(ByteArray(bits / 8).also(zufall::nextBytes), "AES").also { eintraege[s.keystoreAlias] = it to Date() }
        }
    }
}

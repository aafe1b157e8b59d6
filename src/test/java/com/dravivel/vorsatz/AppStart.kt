/*
 * Works as a JUnit rule around each test. before() prepares key storage, the clock, the account
 * and PC services and the startup provider, then empties the settings store and, if asked, signs
 * an account in. after() stops the services and resets the process-wide singletons so the next
 * test starts fresh. Suspending setup runs through bisFertig, which keeps the main looper turning
 * while it waits.
 */
package com.dravivel.vorsatz

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.data.VorsatzDb
import com.dravivel.vorsatz.data.einstellungenSpeicher
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.Ruf
import com.dravivel.vorsatz.stubs.AndroidKeyStoreStandIn
import com.dravivel.vorsatz.stubs.KontoStandIn
import com.dravivel.vorsatz.stubs.PcStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Was der Host beim Start der App tut und Robolectric nicht: den Start-Provider anlegen (WorkManager
 * richtet sich darüber ein) und den Schlüsselspeicher des Geräts bereitstellen. Dazu die Stand-ins für
 * Konto und PC; das Konto findet die App über ihre Einstellungen, den PC richtet [pcEinrichten] ein.
 * Mit [eingerichtet] ist ein Konto angemeldet und der Weg hinein (Ziele, Einrichtung) gegangen.
 */
class AppStart(private val eingerichtet: Boolean = false) : ExternalResource() {
    val konto = KontoStandIn(SCHLUESSEL)
    val pc = PcStandIn(GEHEIMNIS)
    /**
     * This is set in before() from pc.start(); reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pcAdresse: String
    /**
     * As a getter, this fetches the application context of the current test on every access
     * instead of keeping one from earlier.
     */
    val kontext: Context get() = ApplicationProvider.getApplicationContext()
    val einstellungen get() = EinstellungenSpeicher(kontext)

    override fun before() {
        AndroidKeyStoreStandIn.installiere()
        // Ein Gerät läuft schon eine Weile, wenn die App startet; Robolectrics Uhr beginnt bei null.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        // konto.start() returns the address that KontoClient reads from this property. Both
        // properties are set before the startup provider runs, so whatever it starts already finds
        // them.
        System.setProperty("vorsatz.konto.adresse", konto.start())
        System.setProperty("vorsatz.konto.schluessel", SCHLUESSEL)
        pcAdresse = pc.start()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dravivel.vorsatz.androidx-startup")
        bisFertig {
            // Der DataStore lebt über einen Test hinaus; jeder Test beginnt wie eine neue Installation.
            kontext.einstellungenSpeicher.edit { it.clear() }
            if (eingerichtet) {
                // The cast and the !! stop the setup with an exception if registration does not
                // return Ruf.Gut or comes back without a user.
                val s = (KontoClient().registrieren("test@vorsatz.de", "geheim123") as Ruf.Gut).wert
                einstellungen.setzeKonto(s.zugang, s.auffrischung, s.user!!.id, "test@vorsatz.de")
                einstellungen.setzeLebensziele("fitter")
                einstellungen.setzeEinrichtungFertig(true)
            }
        }
    }

    override fun after() {
        konto.stop()
        pc.stop()
        VorsatzDb.schliesse()
        WorkManagerImpl.setDelegate(null)
        // Wie ein neuer Prozess: sonst behält der nächste Test WorkManager und Start-Provider dieses Tests samt ihrem Kontext.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        System.clearProperty("vorsatz.konto.adresse")
        System.clearProperty("vorsatz.konto.schluessel")
    }

    fun pcEinrichten() = bisFertig { einstellungen.setzeVerbindung(pcAdresse, GEHEIMNIS) }

    /**
     * Wartet auf [block], während der Hauptthread weiterläuft: DataStore führt ein edit auf dem
     * Hauptthread aus, den ein runBlocking dort sperren würde.
     */
    private fun <T> bisFertig(block: suspend () -> T): T {
        // The block runs on Dispatchers.IO, off the main thread. The loop drains the main looper
        // every 2 ms until the block completes. runBlocking on the finished Deferred then returns
        // its value, or rethrows its exception, at once.
        val auftrag = CoroutineScope(Dispatchers.IO).async { block() }
        while (!auftrag.isCompleted) { ShadowLooper.idleMainLooper(); Thread.sleep(2) }
        return runBlocking { auftrag.await() }
    }

    companion object {
        const val SCHLUESSEL = "test-schluessel"
        const val GEHEIMNIS = "pc-geheimnis"
    }
}

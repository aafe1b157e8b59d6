package com.dravivel.vorsatz

import androidx.startup.InitializationProvider
import com.dravivel.vorsatz.stubs.AndroidKeyStoreStandIn
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric

/**
 * Was der Host beim Start der App tut und Robolectric nicht: den Start-Provider anlegen (WorkManager
 * richtet sich darüber ein) und den Schlüsselspeicher des Geräts bereitstellen.
 */
class AppStart : ExternalResource() {
    override fun before() {
        AndroidKeyStoreStandIn.installiere()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dravivel.vorsatz.androidx-startup")
    }
}

/*
 * Checks email and password input, asks the account client to sign in or register, and publishes
 * progress, errors and hints through a single state flow. Both entry points validate locally first
 * and set a running state. On success they hand the tokens to uebernehme, which saves the account
 * in the settings store and only then invokes the callback. Each update replaces the whole
 * LoginStand, so an earlier message or hint disappears as soon as a new attempt starts.
 */
package com.dravivel.vorsatz.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dravivel.vorsatz.data.EinstellungenSpeicher
import com.dravivel.vorsatz.net.KontoClient
import com.dravivel.vorsatz.net.Ruf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Anmelden und Registrieren mit E-Mail und Passwort. Nach Erfolg wird das Konto gespeichert und
 * [beiErfolg] aufgerufen.
 */
class LoginModell(anwendung: Application) : AndroidViewModel(anwendung) {

    private val einstellungen = EinstellungenSpeicher(anwendung)
    private val konto = KontoClient()

    private val _stand = MutableStateFlow(LoginStand())
    val stand: StateFlow<LoginStand> = _stand

    fun anmelden(email: String, passwort: String, beiErfolg: () -> Unit) {
        // If the check fails, this returns before launching, so no network call happens and the
        // message set by pruefe stays in the state.
        if (!pruefe(email, passwort)) return
        viewModelScope.launch {
            _stand.value = LoginStand(laeuft = true)
            when (val ruf = konto.anmelden(email, passwort)) {
                is Ruf.Gut -> {
                    val w = ruf.wert
                    // A missing user id becomes "", which uebernehme rejects instead of saving the
                    // account, as it does a blank access token.
                    uebernehme(w.zugang, w.auffrischung, w.user?.id ?: "", email, beiErfolg)
                }
                is Ruf.Schlecht -> _stand.value = LoginStand(meldung = ruf.grund)
            }
        }
    }

    fun registrieren(email: String, passwort: String, beiErfolg: () -> Unit) {
        if (!pruefe(email, passwort)) return
        viewModelScope.launch {
            _stand.value = LoginStand(laeuft = true)
            when (val ruf = konto.registrieren(email, passwort)) {
                is Ruf.Gut -> {
                    val w = ruf.wert
                    if (w.zugang.isBlank()) {
                        // Ohne Zugang steht noch die Bestätigung der E-Mail aus.
                        _stand.value = LoginStand(
                            hinweis = "Fast geschafft. Wir haben dir eine E-Mail geschickt — bestätige sie und melde dich dann hier an.",
                        )
                    } else {
                        uebernehme(w.zugang, w.auffrischung, w.user?.id ?: "", email, beiErfolg)
                    }
                }
                is Ruf.Schlecht -> _stand.value = LoginStand(meldung = ruf.grund)
            }
        }
    }

    /**
     * The callback runs only after setzeKonto returns and the state is reset to defaults, so the
     * caller sees a stored account and no leftover message.
     */
    private suspend fun uebernehme(zugang: String, auffrischung: String, userId: String, email: String, beiErfolg: () -> Unit) {
        if (userId.isBlank() || zugang.isBlank()) {
            _stand.value = LoginStand(meldung = "Anmeldung unvollständig — versuche es noch einmal.")
            return
        }
        einstellungen.setzeKonto(zugang, auffrischung, userId, email.trim())
        _stand.value = LoginStand()
        beiErfolg()
    }

    private fun pruefe(email: String, passwort: String): Boolean {
        val m = when {
            "@" !in email || "." !in email -> "Das sieht nicht nach einer E-Mail-Adresse aus."
            passwort.length < 6 -> "Das Passwort braucht mindestens 6 Zeichen."
            else -> ""
        }
        if (m.isNotBlank()) _stand.value = LoginStand(meldung = m)
        return m.isBlank()
    }
}

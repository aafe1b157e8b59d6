/*
 * Shows a login screen that signs a user in or creates an account with e-mail and password, and
 * connects both fields to the Android autofill framework. Field text and the sign-in/register mode
 * live in remembered local state, while progress, error and hint text come from the state flow of
 * the LoginModell. The button hands the fields to modell.anmelden or modell.registrieren together
 * with a callback, and only that callback commits the autofill session and then calls beiErfolg.
 * The autofill modifier gives each field its own node, keeps the node's window bounds current and
 * opens or closes autofill as focus enters or leaves.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package com.dravivel.vorsatz.ui

import android.content.Context
import android.view.autofill.AutofillManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.net.KontoKonfig

/** Registriert ein Feld für Auto-Ausfüllen und meldet, wann man darin ist. */
@Composable
private fun Modifier.autofill(
    types: List<AutofillType>,
    onWert: (String) -> Unit,
): Modifier {
    // Null where no autofill is available; the safe calls in the focus handler then do nothing.
    val autofill = LocalAutofill.current
    // One node per field for its whole life, so recompositions don't add new ones to the tree.
    val knoten = remember { AutofillNode(autofillTypes = types, onFill = onWert) }
    // The add below runs on every recomposition, but each time with the same remembered node.
    val baum = LocalAutofillTree.current
    baum += knoten
    // The service needs the field's bounds in window coordinates to place its suggestions, so the
    // box is updated whenever the field's global position changes.
    return this
        .onGloballyPositioned { koordinaten ->
            knoten.boundingBox = koordinaten.boundsInWindow()
        }
        .onFocusChanged { zustand ->
            if (zustand.isFocused) autofill?.requestAutofillForNode(knoten)
            else autofill?.cancelAutofillForNode(knoten)
        }
}

/**
 * Erster Bildschirm: E-Mail + Passwort. Anmelden ODER Konto anlegen.
 *
 * Ist noch keine Konto-Adresse hinterlegt, steht oben eine Warnung.
 */
@Composable
fun LoginScreen(
    beiErfolg: () -> Unit,
    modell: LoginModell = viewModel(),
) {
    // Collecting the flow as state recomposes the screen on each new stand; laeuft, meldung and
    // hinweis below are all read from it.
    val stand by modell.stand.collectAsState()
    val zusatzfarben = lokaleZusatzfarben.current

    // Plain remember keeps input only while the screen stays in composition, so when the activity
    // is recreated (for example after rotation) e-mail, password and mode start again as empty,
    // empty and sign-in.
    var email by remember { mutableStateOf("") }
    var passwort by remember { mutableStateOf("") }
    var registrieren by remember { mutableStateOf(false) }
    // Captured during composition so the click handler can still reach the AutofillManager when
    // the login callback runs later.
    val kontext = LocalContext.current

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Vertical scrolling keeps every field and button reachable when the keyboard or a short
        // screen leaves less height than the centred column needs.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Vorsatz",
                style = MaterialTheme.typography.displaySmall,
                color = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (registrieren) "Leg dein Konto an — für Punkte, Level und Freunde."
                else "Melde dich an, um weiterzumachen.",
                style = MaterialTheme.typography.bodyMedium,
                color = zusatzfarben.textLeise,
            )

            Spacer(Modifier.height(28.dp))

            // Ohne hinterlegte Konto-Adresse gibt es kein Konto: Warnkarte zeigen.
            if (!KontoKonfig.eingerichtet) {
                Karte(farbe = zusatzfarben.warnung) {
                    Text(
                        "Noch ist keine Konto-Adresse hinterlegt – Anmelden und Registrieren gehen noch nicht. Nimm die Auswertung rechts! (Für Entwickler: vorsatz.konto.adresse und vorsatz.konto.schluessel setzen.)",
                        style = MaterialTheme.typography.labelSmall,
                        color = zusatzfarben.warnung,
                    )
                }
                Spacer(Modifier.height(16.dp))
            }

            // Je Feld ein Autofill-Hinweis: der Passwortmanager weiß dann, was einzutragen ist.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("E-Mail") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
                    .autofill(listOf(AutofillType.EmailAddress, AutofillType.Username)) { email = it },
            )
            Spacer(Modifier.height(10.dp))
            // Masked on screen and tagged only as Password, so the service fills it separately
            // from the e-mail field, which accepts both EmailAddress and Username entries.
            OutlinedTextField(
                value = passwort,
                onValueChange = { passwort = it },
                label = { Text("Passwort") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
                    .autofill(listOf(AutofillType.Password)) { passwort = it },
            )

            Spacer(Modifier.height(18.dp))

            // While a request runs the button is replaced by a spinner, so a second tap cannot
            // start the same request again.
            if (stand.laeuft) {
                CircularProgressIndicator()
            } else {
                // Committing autofill and leaving the screen are deferred into weiter, which runs
                // only if the model invokes it; which model method is called depends on the mode
                // at the moment of the tap.
                Button(
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    onClick = {
                        val weiter: () -> Unit = {
                            // Dem System sagen: Anmeldedaten gespeichert – es darf das Passwort merken.
                            autofillAbschliessen(kontext)
                            beiErfolg()
                        }
                        if (registrieren) modell.registrieren(email, passwort, weiter)
                        else modell.anmelden(email, passwort, weiter)
                    },
                ) {
                    Text(if (registrieren) "Konto anlegen" else "Anmelden")
                }
            }

            Spacer(Modifier.height(10.dp))
            // Switching the mode changes only the texts and the model method the button uses; the
            // entered e-mail and password stay as they are.
            TextButton(onClick = { registrieren = !registrieren }) {
                Text(
                    if (registrieren) "Ich habe schon ein Konto — anmelden"
                    else "Neu hier? Konto anlegen",
                )
            }

            // A blank meldung or hinweis hides its line; meldung uses the warning colour, hinweis
            // the primary colour, and both can appear together.
            if (stand.meldung.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(stand.meldung, style = MaterialTheme.typography.bodyMedium, color = zusatzfarben.warnung)
            }
            if (stand.hinweis.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(stand.hinweis, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
            }

            Spacer(Modifier.height(26.dp))
            Text(
                "Ins Konto gehen nur E-Mail, Nickname und Punkte. Essen, Gesundheit und Fotos bleiben auf deinem Handy und deinem PC.",
                style = MaterialTheme.typography.labelSmall,
                color = zusatzfarben.textLeise,
            )
        }
    }
}

/** Sagt dem System-Dienst: Login durch – es darf die Anmeldedaten merken. */
private fun autofillAbschliessen(kontext: Context) {
    // getSystemService returns null where no AutofillManager exists, and the safe call then skips
    // commit; commit ends the current autofill session so the service may offer to save the
    // entered credentials.
    kontext.getSystemService(AutofillManager::class.java)?.commit()
}

package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravivel.vorsatz.data.Beweis
import com.dravivel.vorsatz.data.Sperre

@Composable
fun EinstellungenScreen(modell: EinstellungenModell = viewModel()) {
    // collectAsState without an initial value needs a StateFlow, so a current value is always
    // there.
    val stand = modell.stand.collectAsState()
    // Until the first emission, the list is empty, so the "no entries" text below can appear
    // briefly.
    val beweise = modell.beweise.collectAsState(emptyList<Beweis>())
    val sperren = modell.sperren.collectAsState(emptyList<Sperre>())
    val kontext = LocalContext.current
    val zusatzfarben = lokaleZusatzfarben.current
    val einst = stand.value.einstellungen

    // Lokale Entwürfe der Eingabefelder; sie werden neu angelegt, sobald sich der gespeicherte Wert ändert
    var pcAdresseEntwurf by remember(einst.pcAdresse) { mutableStateOf(einst.pcAdresse) }
    var pcGeheimnisEntwurf by remember(einst.pcGeheimnis) { mutableStateOf(einst.pcGeheimnis) }
    // Das PC-Formular ist offen, solange der Zugang noch nicht eingerichtet ist
    var pcFormularOffen by remember(einst.pcEingerichtet) { mutableStateOf(!einst.pcEingerichtet) }
    // A value of 0 or below shows as an empty field rather than "0". For example, an age of 0
    // gives "", which parses back to 0 on save.
    var alterEntwurf by remember(einst.alter) {
        mutableStateOf(if (einst.alter > 0) einst.alter.toString() else "")
    }
    var gewichtEntwurf by remember(einst.gewichtKg) {
        mutableStateOf(if (einst.gewichtKg > 0) einst.gewichtKg.toString() else "")
    }
    var groesseEntwurf by remember(einst.groesseCm) {
        mutableStateOf(if (einst.groesseCm > 0) einst.groesseCm.toString() else "")
    }
    var geschlechtEntwurf by remember(einst.geschlecht) { mutableStateOf(einst.geschlecht) }
    var trainingsstandEntwurf by remember(einst.trainingsstand) { mutableStateOf(einst.trainingsstand) }
    var einschraenkungenEntwurf by remember(einst.einschraenkungen) { mutableStateOf(einst.einschraenkungen) }
    // The daily targets are shown even when they are 0, unlike the profile fields.
    var kalorienZielEntwurf by remember(einst.kcalZiel) { mutableStateOf(einst.kcalZiel.toString()) }
    var eiweissZielEntwurf by remember(einst.eiweissZielG) { mutableStateOf(einst.eiweissZielG.toString()) }
    var wasserZielEntwurf by remember(einst.wasserZielMl) { mutableStateOf(einst.wasserZielMl.toString()) }

    // This runs once each time the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { modell.lade() }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { Text("Allgemein", style = MaterialTheme.typography.titleMedium) }
        item { AllgemeinKarte(zusatzfarben, einst, modell) }

        item { Text("Darstellung", style = MaterialTheme.typography.titleMedium) }
        item { DarstellungKarte(zusatzfarben, einst, modell) }

        item { Text("Erinnerungen", style = MaterialTheme.typography.titleMedium) }
        item { ErinnerungKarte(kontext, zusatzfarben, einst, modell, stand.value) }

        item { Text("Benachrichtigungen", style = MaterialTheme.typography.titleMedium) }
        item { BenachrichtigungKarte(einst, kontext, modell, zusatzfarben) }

        item { Text("Coaching", style = MaterialTheme.typography.titleMedium) }
        item { CoachingKarte(einst, modell) }

        item { Text("Persönliche Daten", style = MaterialTheme.typography.titleMedium) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = alterEntwurf,
                    onValueChange = { alterEntwurf = it },
                    label = { Text("Alter") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = gewichtEntwurf,
                    onValueChange = { gewichtEntwurf = it },
                    label = { Text("Gewicht (kg)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = groesseEntwurf,
                    onValueChange = { groesseEntwurf = it },
                    label = { Text("Größe (cm)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = geschlechtEntwurf,
                    onValueChange = { geschlechtEntwurf = it },
                    label = { Text("Geschlecht") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = trainingsstandEntwurf,
                    onValueChange = { trainingsstandEntwurf = it },
                    label = { Text("Trainingsstand") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // This field has no singleLine, so it accepts several lines of text.
                OutlinedTextField(
                    value = einschraenkungenEntwurf,
                    onValueChange = { einschraenkungenEntwurf = it },
                    label = { Text("Einschränkungen") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Empty or non-numeric input becomes 0. This matches the drafts above, which show
                // 0 as an empty field, so saving an untouched empty field stores 0 again.
                Button(onClick = {
                    modell.setzeProfil(
                        alterEntwurf.toIntOrNull() ?: 0,
                        gewichtEntwurf.toIntOrNull() ?: 0,
                        groesseEntwurf.toIntOrNull() ?: 0,
                        geschlechtEntwurf,
                        trainingsstandEntwurf,
                        einschraenkungenEntwurf,
                    )
                }) { Text("Profil sichern") }
            }
        }

        item { Text("Tagesziele", style = MaterialTheme.typography.titleMedium) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = kalorienZielEntwurf,
                    onValueChange = { kalorienZielEntwurf = it },
                    label = { Text("Kalorien (kcal)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = eiweissZielEntwurf,
                    onValueChange = { eiweissZielEntwurf = it },
                    label = { Text("Eiweiß (g)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = wasserZielEntwurf,
                    onValueChange = { wasserZielEntwurf = it },
                    label = { Text("Wasser (ml)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Text that does not parse as a number keeps the saved target instead of sending
                // 0. For example, "abc" in the calorie field stores the current kcalZiel again.
                // This differs from the profile button above, which falls back to 0.
                Button(onClick = {
                    modell.setzeZiele(
                        kalorienZielEntwurf.toIntOrNull() ?: einst.kcalZiel,
                        eiweissZielEntwurf.toIntOrNull() ?: einst.eiweissZielG,
                        wasserZielEntwurf.toIntOrNull() ?: einst.wasserZielMl,
                    )
                }) { Text("Ziele sichern") }
            }
        }

        item { Text("Aktuelle Sperren", style = MaterialTheme.typography.labelLarge) }

        if (sperren.value.isEmpty()) item { Text("— Keine Sperren —", style = MaterialTheme.typography.bodySmall) }
        // Keys must be unique across the whole LazyColumn, so each list gets its own prefix. A
        // Sperre and a Beweis that both have id 3 become "sp3" and "bw3". Only the first 15
        // entries are shown.
        items(sperren.value.take(15), key = { "sp${it.id}" }) { sperre -> SperreEintrag(sperre, zusatzfarben) }

        item { Text("Beweise", style = MaterialTheme.typography.labelLarge) }

        if (beweise.value.isEmpty()) item { Text("Noch keine Beweise vermerkt.", style = MaterialTheme.typography.bodySmall) }
        // Only the first 20 proofs are listed.
        items(beweise.value.take(20), key = { "bw${it.id}" }) { beweis -> BeweisEintrag(beweis, zusatzfarben) }

        item { Text("Sicherung", style = MaterialTheme.typography.titleMedium) }
        item { SicherungKarte(modell, einst, zusatzfarben) }

        item { Text("PC-Zugang", style = MaterialTheme.typography.titleMedium) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (pcFormularOffen) {
                    OutlinedTextField(
                        value = pcAdresseEntwurf,
                        onValueChange = { pcAdresseEntwurf = it },
                        label = { Text("Adresse") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The mask only hides the text on screen; the draft itself holds the plain
                    // secret.
                    OutlinedTextField(
                        value = pcGeheimnisEntwurf,
                        onValueChange = { pcGeheimnisEntwurf = it },
                        label = { Text("Geheimnis") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The form closes locally right away, without waiting for pcEingerichtet to
                    // change. If pcEingerichtet does change, this state is created anew as its
                    // negation.
                    Button(onClick = {
                        modell.setzeVerbindung(pcAdresseEntwurf, pcGeheimnisEntwurf)
                        pcFormularOffen = false
                    }) { Text("Verbinden") }
                } else {
                    // This shows the saved address, not the draft.
                    Text(
                        "Verbunden mit ${einst.pcAdresse}",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Reopening the form keeps the drafts as they are. They reset only when the
                    // saved address or secret changes.
                    TextButton(onClick = { pcFormularOffen = true }) { Text("Ändern") }
                }
            }
        }

        item { Spacer(Modifier.height(24.dp)) }
    }
}

/*
 * Renders one scrolling list from two view-model streams: `stand`, read for its current value, and
 * `freunde`, collected starting from an empty list. Any change to either recomposes the list. The
 * stand decides which sections appear. A blank nickname shows only the name-entry part. Otherwise
 * the screen shows search, pending requests and the two action cards. The friend rows and the
 * closing spacer follow in both cases.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dravivel.vorsatz.game.Punkte
import com.dravivel.vorsatz.net.ProfilZeile
import com.dravivel.vorsatz.net.StupsZeile

/**
 * Freunde: Namen vergeben, andere per Namen suchen, Anfrage senden, bestätigen, entfernen.
 */
@Composable
fun FreundeScreen(modell: FreundeModell = viewModel()) {
    val stand = modell.stand.collectAsState().value
    // Because of `initial = emptyList()`, a named user sees the empty hint until the flow emits
    // its first list.
    val freunde = modell.freunde.collectAsState(initial = emptyList()).value
    val zusatz = lokaleZusatzfarben.current

    // Keyed on `stand.nickname`, so the editable text resets to the stored name each time the view
    // model reports a new one, and keeps the user's typing otherwise.
    var nickname by remember(stand.nickname) { mutableStateOf(stand.nickname) }
    // Not keyed, so the search text survives `stand` updates while the screen stays composed.
    var suche by remember { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Karte {
                Text("Dein Stand", style = MaterialTheme.typography.labelMedium, color = zusatz.textLeise)
                Luft(10.dp)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    Kennzahl(stand.meinePunkte.toString(), "Punkte")
                    Kennzahl("${stand.meinLevel} · ${Punkte.rang(stand.meinLevel)}", "Level")
                    Kennzahl(stand.meineSerie.toString(), "Tage Serie")
                }
            }
        }

        // The poke header and rows are added only when there is at least one poke.
        if (stand.stupse.isNotEmpty()) {
            item { StupsBereich() }
            // The key lambda prefixes each id with "stups", and request keys use "anfrage". This
            // keeps a poke and a request with the same id from clashing, because lazy keys must be
            // unique across the whole column.
            items(stand.stupse.size, FreundeStupsKey({ "stups" + (it as StupsZeile).id }, stand.stupse)::invoke,
                FreundeStupsContentType(FreundeStupsNoContentType::invoke, stand.stupse)::invoke) {
                FreundeStupsItem(stand.stupse, modell)(this, it)
            }
        }

        // `isBlank` also treats a whitespace-only nickname as no name. The setter lambda lets the
        // child write back into the remembered field text.
        if (stand.nickname.isBlank()) {
            item { nameVergebenBereich() }
            item { nameEingabe(zusatz, nickname, { nickname = it }, modell, stand) }
        } else {
            item { freundeBereich() }
            item { freundSuche(modell, suche, { suche = it }, stand) }
            if (stand.anfragen.isNotEmpty()) {
                item { anfragenBereich() }
                items(stand.anfragen.size, FreundeAnfrageKey({ "anfrage" + (it as ProfilZeile).id }, stand.anfragen)::invoke,
                    FreundeAnfrageContentType(FreundeAnfrageNoContentType::invoke, stand.anfragen)::invoke) {
                    FreundeProfilItem(stand.anfragen, modell)(this, it)
                }
            }
            item { Luft(8.dp) }
            item { FreundeScreenAktionenKarte(modell, zusatz, stand) }
            item { FreundeScreenVerwaltungKarte(modell, stand) }
        }

        // The message card shows only when the error text has non-whitespace content.
        if (stand.fehler.isNotBlank()) {
            item { meldungKarte(zusatz, stand) }
        }

        // Hinweis, solange mit Namen noch keine Freunde in der Liste sind
        if (stand.nickname.isNotBlank() && freunde.isEmpty()) {
            item {
                Text("Noch niemand in der Liste.\nLad einen ein.", style = MaterialTheme.typography.bodySmall)
            }
        }

        // Keying by nickname keeps each row's state when the list reorders, which relies on
        // nicknames being distinct.
        items(freunde.size, key = { freunde[it].nickname }) {
            FreundeFreundItem(freunde, zusatz, modell)(this, it)
        }

        item { Luft(24.dp) }
    }
}

/*
 * Builds, as a lambda for a lazy list item, a card for the daily goals, with three numeric text
 * fields in one row and two buttons below. The field text lives in the three MutableState holders
 * passed in, so the caller owns it and this card only reads and writes it. Pressing the first
 * button parses each field and hands all three goals to modell.setzeZiele, and the matching value
 * from e fills in for any field that cannot be read. The second button only calls
 * modell.planHolen.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.dravivel.vorsatz.data.Einstellungen

/** Karte mit den Tageszielen (kcal, Eiweiß, Wasser) und den Knöpfen zum Übernehmen der Ziele und zum Plan holen. */
internal fun einstellungenZielKarte(
    kcal: MutableState<String>,
    eiweiss: MutableState<String>,
    wasser: MutableState<String>,
    modell: EinstellungenModell,
    e: Einstellungen,
): @Composable LazyItemScope.() -> Unit = {
                    Karte {
                        // Each field has weight 1f, so the three share the row width equally.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Every keystroke goes straight into the caller's state. The text is
                            // only parsed when a button is pressed, and the number keyboard is
                            // just an input hint, so any text can still end up here.
                            OutlinedTextField(
                                value = kcal.value,
                                onValueChange = { kcal.value = it },
                                modifier = Modifier.weight(1f),
                                label = { Text("kcal") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = eiweiss.value,
                                onValueChange = { eiweiss.value = it },
                                modifier = Modifier.weight(1f),
                                label = { Text("Eiweiß (g)") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = wasser.value,
                                onValueChange = { wasser.value = it },
                                modifier = Modifier.weight(1f),
                                label = { Text("Wasser (ml)") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true
                            )
                        }

                        Luft(10.dp)
                        // Worked case: with the fields "1800", "" and "2500" and e.eiweissZielG at
                        // 120, the first button calls setzeZiele(1800, 120, 2500). toIntOrNull
                        // also yields null for "1800.5" and for numbers beyond the Int range, so
                        // those fall back the same way.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Ziele übernehmen – nicht lesbare Eingaben behalten das bisherige Ziel.
                            OutlinedButton(
                                onClick = {
                                    modell.setzeZiele(
                                        kcal.value.toIntOrNull() ?: e.kcalZiel,
                                        eiweiss.value.toIntOrNull() ?: e.eiweissZielG,
                                        wasser.value.toIntOrNull() ?: e.wasserZielMl
                                    )
                                },
                                modifier = Modifier.weight(1f)
                            ) {
                                Text("Ziele übernehmen")
                            }
                            // planHolen takes nothing from the fields, so this button does not
                            // pass along edits that have not been saved with the first button.
                            Button(
                                onClick = { modell.planHolen() },
                                modifier = Modifier.weight(1f)
                            ) {
                                Text("Plan holen")
                            }
                        }
                    }
                }

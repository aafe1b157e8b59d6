/*
 * Shows a "Trainingsplan" section with one button that asks the model to build a plan, passing the
 * current planZuhause flag. The label reads the plan from stand, so it changes to "Neu erstellen"
 * once the plan has any days.
 */
package com.dravivel.vorsatz.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class TrainingsplanItem(
    private val modell: KoerperModell,
    private val planZuhause: MutableState<Boolean>,
    private val stand: State<KoerperStand>,
) {
    @Composable
    fun LazyItemScope.Item() {
            Abschnitt("Trainingsplan") {
                OutlinedButton(
                    onClick = { modell.erstellePlan(planZuhause.value) },
                ) { Text(if (stand.value.plan.tage.isEmpty()) "Plan erstellen" else "Neu erstellen") }
            }
    }
}

/*
 * Action object that branches on the ritual's Bereich each time it is invoked: an ESSEN ritual
 * goes to the beiEssen callback, and any other ritual is handed to modell.erledigeOhneBeweis.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Bereich
import com.dravivel.vorsatz.data.Pflicht

class HeuteScreenEssenAktion(
                private val p: Pflicht,
                private val beiEssen: () -> Unit,
                private val modell: HeuteModell,
            ) : () -> Unit {

                override fun invoke() {
                    if (p.ritual.bereich == Bereich.ESSEN) {
                        beiEssen()
                    } else {
                        modell.erledigeOhneBeweis(p.ritual)
                    }
                }
            }

/*
 * Action object that, when invoked, passes the id of p.ritual to the beiBeweis callback.
 */
package com.dravivel.vorsatz.ui

import com.dravivel.vorsatz.data.Pflicht

class HeuteScreenBeweisAktion(
                        private val beiBeweis: (Long) -> Unit,
                        private val p: Pflicht,
                    ) : () -> Unit {
                        override fun invoke() {
                            beiBeweis(p.ritual.id)
                        }
                    }

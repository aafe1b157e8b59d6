/*
 * Singleton default content-type function that returns null for every list item.
 */
package com.dravivel.vorsatz.ui

import kotlin.jvm.internal.Lambda

// Standard-Inhaltstyp für Listeneinträge: kein Typ
object HeuteScreenItemsNoType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
            override fun invoke(item: Any?): Nothing? {
                return null
            }
        }

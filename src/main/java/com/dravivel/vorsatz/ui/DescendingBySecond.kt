package com.dravivel.vorsatz.ui

import kotlin.Pair
import kotlin.comparisons.compareValues

// Sortiert Paare absteigend nach dem zweiten Wert
internal class DescendingBySecond<T> : Comparator<Pair<T, Double>> {
    /**
     * Swapping the arguments puts larger second values first, e.g. 3.0 before 1.5.
     */
    override fun compare(a: Pair<T, Double>, b: Pair<T, Double>): Int =
        compareValues(b.second, a.second)
}

package com.dravivel.vorsatz.enforce

import android.content.Context
import android.content.SharedPreferences

import com.dravivel.vorsatz.data.Zeit

/**
 * Das Konto fürs Freizeitbudget, in Millisekunden pro Tag.
 */
object SpassRegeln {

    /** Die Spaßapps, die verwaltet werden, wenn die Liste leer ist. */
    val STANDARD_APPS: Map<String, String> = mapOf(
        "com.instagram.android" to "Instagram",
        "com.zhiliaoapp.musically" to "TikTok",
        "com.google.android.youtube" to "YouTube",
        "com.snapchat.android" to "Snapchat",
        "com.reddit.frontpage" to "Reddit",
        "com.twitter.android" to "X",
        "com.netflix.mediaclient" to "Netflix",
        "com.facebook.katana" to "Facebook",
        "com.pinterest" to "Pinterest",
        "com.twitch.android.app" to "Twitch",
    )

    /**
     * One preferences file holds today's counters and the pending settlement of the previous day.
     */
    private const val ABLAGE = "spass_konto"

    /** Ein abgelaufener Tag und was daraus folgt. */
    data class Tagesbilanz(
        val tag: Long,
        val verbrauchtMin: Int,
        val punkte: Int,
    )

    private fun ablage(context: Context): SharedPreferences =
        context.getSharedPreferences(ABLAGE, Context.MODE_PRIVATE)

    /**
     * Legt den vergangenen Tag zur Abrechnung ab, sobald ein neuer beginnt,
     * und setzt die Zähler für heute zurück.
     */
    private fun heutig(context: Context) {
        val p = ablage(context)
        val heute = Zeit.heuteTag()
        /**
         * -1 means no day has been recorded yet. The first call then starts today without settling
         * anything.
         */
        val tag = p.getLong(AKTUELLER_TAG, -1L)
        if (tag == heute) return
        val e = p.edit()
        if (tag != -1L) {
            e.putLong(ABRECHNUNG_TAG, tag)
                .putLong(ABRECHNUNG_MS, p.getLong(VERBRAUCHT_MS, 0L))
        }
        /**
         * Usage and credit both restart at zero on a new day. Credit is not carried into the
         * settlement.
         */
        e.putLong(AKTUELLER_TAG, heute).putLong(VERBRAUCHT_MS, 0L).putLong(GUTSCHRIFT_MS, 0L).apply()
    }

    /**
     * Rechnet einen soeben vergangenen Tag ab — genau einmal pro Tag.
     * Gibt `null` zurück, wenn nichts abzurechnen ist.
     */
    fun taeglicheAbrechnung(
        context: Context,
        aktuellesBudgetMin: Int,
    ): Tagesbilanz? {
        // `heutig` muss zuerst laufen: Es verschiebt den abgelaufenen Tag in
        // diese Felder. Alles, was danach liest, sieht nur den laufenden.
        heutig(context)
        val p = ablage(context)
        val tag = p.getLong(ABRECHNUNG_TAG, -1L)
        // No settled day is pending, either on the first run or because it was already handed out.
        if (tag == -1L) return null
        val verbrauchtMin =
            (p.getLong(ABRECHNUNG_MS, 0L) / 60_000L).toInt()

        // Punkte für ein knappes Budget und für wenig Verbrauch, je bis zu 10.
        val punkte = punkteFuer(180.0, aktuellesBudgetMin) +
            punkteFuer(180.0, verbrauchtMin)
        // Removing the fields makes each past day yield its balance at most once.
        p.edit()
            .remove(ABRECHNUNG_TAG)
            .remove(ABRECHNUNG_MS)
            .apply()
        return Tagesbilanz(tag, verbrauchtMin, punkte)
    }

    /** Bis zu 10 Punkte: je weniger Minuten (gedeckelt auf [erlaubtMin]), desto mehr. */
    private fun punkteFuer(
        erlaubtMin: Double,
        genutztMin: Int,
    ): Int {
        // Minutes are clamped to 0..180. A 60-minute budget gives (1 - 60/180) * 10 = 6.67,
        // truncated to 6. Anything of 180 or more gives 0.
        val satt = (1.0 - genutztMin.coerceIn(0, erlaubtMin.toInt()) / erlaubtMin) * 10.0
        return satt.toInt()
    }

    /** Was heute schon verbraucht wurde. */
    fun verbrauchtMs(context: Context): Long {
        heutig(context)
        return ablage(context).getLong(VERBRAUCHT_MS, 0L)
    }

    /** Was heute gutgeschrieben wurde. */
    fun gutschriftMs(context: Context): Long {
        heutig(context)
        return ablage(context).getLong(GUTSCHRIFT_MS, 0L)
    }

    /** Bucht verbrauchte Zeit ab. */
    fun buche(context: Context, deltaMs: Long) {
        // Zero and negative deltas are ignored, so usage never decreases.
        if (deltaMs <= 0L) return
        heutig(context)
        val p = ablage(context)
        p.edit().putLong(VERBRAUCHT_MS, p.getLong(VERBRAUCHT_MS, 0L) + deltaMs).apply()
    }

    /** Schreibt dem heutigen Konto Zeit gut. */
    fun schreibeGut(context: Context, ms: Long) {
        heutig(context)
        val p = ablage(context)
        p.edit().putLong(GUTSCHRIFT_MS, p.getLong(GUTSCHRIFT_MS, 0L) + ms).apply()
    }

    /** Was heute noch übrig ist, in Millisekunden. */
    fun uebrigMs(context: Context, budgetMin: Int): Long {
        heutig(context)
        val p = ablage(context)
        // The result can go negative. With a 30-minute budget, 5 minutes of credit and 40 minutes
        // used, it is 1,800,000 + 300,000 - 2,400,000 = -300,000.
        return budgetMin * 60_000L + p.getLong(GUTSCHRIFT_MS, 0L) - p.getLong(VERBRAUCHT_MS, 0L)
    }

    /**
     * Welche Pakete verwaltet werden: die eingetragenen aus der Liste,
     * oder — leer — die aus [STANDARD_APPS].
     */
    fun paketliste(spassAppsCsv: String): Set<String> =
        if (spassAppsCsv.isBlank()) {
            STANDARD_APPS.keys
        } else {
            // Entries are trimmed and blanks dropped, so "a, ,b" gives {a, b}. A string of only
            // commas is not blank and gives an empty set, not the defaults.
            spassAppsCsv.split(",").map { it.trim() }.filter { it.isNotBlank() }.toSet()
        }

    private const val AKTUELLER_TAG = "tag"
    private const val VERBRAUCHT_MS = "verbraucht_ms"
    private const val GUTSCHRIFT_MS = "gutschrift_ms"

    /** Die Aktenstücke des vergangenen Tages. */
    private const val ABRECHNUNG_TAG = "abrechnung_tag"
    private const val ABRECHNUNG_MS = "abrechnung_verbraucht_ms"
}

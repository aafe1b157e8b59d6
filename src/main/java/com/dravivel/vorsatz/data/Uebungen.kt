/*
 * Holds the fixed exercise catalog and a lookup by key. Trainingsplan filters this list by group,
 * home flag and blocked keys. waehle picks from the filtered list by day index, and ersatzFuer
 * takes the first match, so the order of entries here decides which exercises a plan gets. Plan
 * entries refer to exercises only by key, which nach resolves back to the full entry.
 */
package com.dravivel.vorsatz.data

object Uebungen {

    /**
     * Per group: BEINE 6 (4 home), BRUST 5 (3), RUECKEN 5 (3), SCHULTERN 4 (2), ARME 4 (2), RUMPF
     * 5 (5), AUSDAUER 5 (5). Because each group has at least one home entry, waehle finds
     * something for every group when nothing is blocked. Example in home mode: shoulder days fall
     * on i = 0, 2, 4, and each index modulo 2 is 0, so they always get pike_liegestuetz. Arm days
     * i = 1, 3 always get band_curl. Keys must stay unique and stable because plans, blocked sets
     * and the core-hold check in Trainingsplan refer to them.
     */
    val KATALOG: List<Uebung> = listOf(
        // Beine
        Uebung("kniebeuge", "Kniebeugen", Muskelgruppe.BEINE, true,
            "Füße schulterbreit, Rücken gerade, tief wie möglich."),
        Uebung("ausfallschritt", "Ausfallschritte", Muskelgruppe.BEINE, true,
            "Langer Schritt, hinteres Knie Richtung Boden."),
        Uebung("wandsitz", "Wandsitzen", Muskelgruppe.BEINE, true,
            "Rücken an der Wand, Knie im rechten Winkel, halten."),
        Uebung("beinpresse", "Beinpresse", Muskelgruppe.BEINE, false,
            "Füße hüftbreit, Knie nicht durchstrecken."),
        Uebung("kreuzheben", "Kreuzheben", Muskelgruppe.BEINE, false,
            "Rücken gerade, Hüfte schiebt nach vorn — Technik vor Gewicht."),
        Uebung("wadenheben", "Wadenheben", Muskelgruppe.BEINE, true,
            "Auf die Zehenspitzen, oben kurz halten."),

        // Brust
        Uebung("liegestuetz", "Liegestütze", Muskelgruppe.BRUST, true,
            "Körper eine Linie, Brust bis kurz über den Boden."),
        Uebung("liegestuetz_knie", "Liegestütze auf den Knien", Muskelgruppe.BRUST, true,
            "Gleiche Bewegung, weniger Last — sauber bleiben."),
        Uebung("bankdruecken", "Bankdrücken", Muskelgruppe.BRUST, false,
            "Schulterblätter zusammen, Stange zur Brustmitte."),
        Uebung("kurzhantel_druecken", "Kurzhantel-Drücken", Muskelgruppe.BRUST, false,
            "Hanteln kontrolliert senken, oben nicht anschlagen."),
        Uebung("dips_stuhl", "Dips am Stuhl", Muskelgruppe.BRUST, true,
            "Hände an der Stuhlkante, Ellbogen zeigen nach hinten."),

        // Rücken
        Uebung("rudern_band", "Rudern mit Band", Muskelgruppe.RUECKEN, true,
            "Band um einen festen Punkt, Ellbogen eng am Körper ziehen."),
        Uebung("superman", "Superman-Heben", Muskelgruppe.RUECKEN, true,
            "Bauchlage, Arme und Beine gleichzeitig anheben."),
        Uebung("klimmzug", "Klimmzüge", Muskelgruppe.RUECKEN, true,
            "Griff schulterbreit; geht auch mit Band als Hilfe."),
        Uebung("latzug", "Latzug", Muskelgruppe.RUECKEN, false,
            "Zur oberen Brust ziehen, Schultern tief halten."),
        Uebung("langhantel_rudern", "Langhantel-Rudern", Muskelgruppe.RUECKEN, false,
            "Oberkörper vorgebeugt, Rücken gerade, zur Hüfte ziehen."),

        // Schultern
        Uebung("seitheben", "Seitheben", Muskelgruppe.SCHULTERN, false,
            "Arme leicht gebeugt bis auf Schulterhöhe."),
        Uebung("schulterdruecken", "Schulterdrücken", Muskelgruppe.SCHULTERN, false,
            "Hanteln über den Kopf, nicht ins Hohlkreuz fallen."),
        Uebung("pike_liegestuetz", "Pike-Liegestütze", Muskelgruppe.SCHULTERN, true,
            "Hüfte hoch wie ein Dach, Kopf Richtung Boden senken."),
        Uebung("wasserflaschen_heben", "Seitheben mit Flaschen", Muskelgruppe.SCHULTERN, true,
            "Zwei gefüllte Flaschen ersetzen die Hanteln."),

        // Arme
        Uebung("bizeps_curl", "Bizeps-Curls", Muskelgruppe.ARME, false,
            "Ellbogen bleiben am Körper, kein Schwung."),
        Uebung("trizeps_druecken", "Trizeps-Drücken", Muskelgruppe.ARME, false,
            "Am Kabel oder mit Hantel hinter dem Kopf."),
        Uebung("enge_liegestuetz", "Enge Liegestütze", Muskelgruppe.ARME, true,
            "Hände unter den Schultern, Ellbogen eng — trifft den Trizeps."),
        Uebung("band_curl", "Curls mit Band", Muskelgruppe.ARME, true,
            "Band unter die Füße, kontrolliert beugen."),

        // Rumpf
        Uebung("plank", "Unterarmstütz", Muskelgruppe.RUMPF, true,
            "Körper eine Linie, Bauch fest, ruhig atmen."),
        Uebung("seitstuetz", "Seitstütz", Muskelgruppe.RUMPF, true,
            "Je Seite halten, Hüfte oben lassen."),
        Uebung("crunch", "Crunches", Muskelgruppe.RUMPF, true,
            "Kleine Bewegung, Bauch macht die Arbeit, nicht der Nacken."),
        Uebung("beinheben", "Beinheben liegend", Muskelgruppe.RUMPF, true,
            "Rücken bleibt am Boden, Beine langsam senken."),
        Uebung("russian_twist", "Russian Twists", Muskelgruppe.RUMPF, true,
            "Oberkörper leicht zurück, kontrolliert rotieren."),

        // Ausdauer
        Uebung("gehen", "Zügiges Gehen", Muskelgruppe.AUSDAUER, true,
            "30 Minuten am Stück, so dass Reden gerade noch geht."),
        Uebung("laufen", "Laufen", Muskelgruppe.AUSDAUER, true,
            "Lockeres Tempo, lieber länger als schneller."),
        Uebung("seilspringen", "Seilspringen", Muskelgruppe.AUSDAUER, true,
            "In Sätzen zu 60 Sekunden, Pausen dazwischen."),
        Uebung("burpees", "Burpees", Muskelgruppe.AUSDAUER, true,
            "Flüssige Folge aus Stütz, Liegestütz und Strecksprung."),
        Uebung("radfahren", "Radfahren", Muskelgruppe.AUSDAUER, true,
            "Draußen oder auf dem Ergometer, 30 bis 45 Minuten."),
    )

    /**
     * A linear scan returning the first entry with that key. An unknown key gives null, which
     * makes ersatzFuer return null.
     */
    fun nach(schluessel: String): Uebung? = KATALOG.firstOrNull { it.schluessel == schluessel }
}

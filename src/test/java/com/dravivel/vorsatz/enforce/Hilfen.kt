/*
 * Test helpers for the enforce tests: a JUnit rule that sets the local clock by swapping the JVM
 * default time zone and restores it afterwards, and a polling wait for work on other threads.
 */
package com.dravivel.vorsatz.enforce

import org.junit.rules.ExternalResource
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Die Uhr des Geräts für `Zeit`: [auf] stellt die Gerätezone so, dass es gerade [minute] Minuten
 * (und 30 s) nach Mitternacht ist; [weiter] rückt die Ortszeit um Minuten vor, auch über Mitternacht.
 */
class Geraeteuhr : ExternalResource() {
    /**
     * Zone saved when the rule is created and restored in after.
     */
    private val alt = TimeZone.getDefault()
    private var versatzS = 0

    override fun after() = TimeZone.setDefault(alt)

    fun auf(minute: Int) {
        val utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay()
        // Offset that makes local time minute·60 + 30 s, kept within ±12 h. At 10:00:00 UTC (36000
        // s) and minute 720: 43230 − 36000 = 7230 s, i.e. +02:00:30.
        versatzS = Math.floorMod(minute * 60 + 30 - utc + 43_200, 86_400) - 43_200
        setze()
    }

    /**
     * Not wrapped, so the offset may pass 12 h; the local date simply moves on.
     */
    fun weiter(minuten: Int) { versatzS += minuten * 60; setze() }

    private fun setze() =
        TimeZone.setDefault(SimpleTimeZone(versatzS * 1000, ZoneOffset.ofTotalSeconds(versatzS).id))
}

/** Wartet bis zu 30 s, bis [bis] gilt; die Arbeit läuft auf anderen Fäden. */
fun warte(bis: () -> Boolean) {
    val ende = System.currentTimeMillis() + 30_000
    while (!bis()) {
        // Throws IllegalStateException after 30 s; until then it polls every 20 ms.
        check(System.currentTimeMillis() < ende) { "Bedingung nicht erreicht" }
        Thread.sleep(20)
    }
}

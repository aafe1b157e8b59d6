package com.dravivel.vorsatz.data

/**
 * Ausgang eines RitualLog-Eintrags. Die DAO-Abfragen vergleichen den Namen als Text
 * ('VERPASST'), ein Umbenennen bricht sie.
 */
enum class Ausgang { ERLEDIGT, VERPASST, AUSGESTIEGEN }

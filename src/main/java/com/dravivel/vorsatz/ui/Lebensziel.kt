package com.dravivel.vorsatz.ui

/** Ein Lebensziel. [schluessel] ist das Token im gespeicherten CSV. */
data class Lebensziel(val schluessel: String, val name: String, val hinweis: String)

package com.dravivel.vorsatz.data

/** Art des Beweises, der für ein Ritual verlangt wird. */
enum class BeweisArt { FOTO, ZAHL, KEINER }

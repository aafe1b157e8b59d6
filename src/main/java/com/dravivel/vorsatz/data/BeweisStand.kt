/*
 * The review state of a proof, stored by name and matched by name in queries.
 */
package com.dravivel.vorsatz.data

enum class BeweisStand { WARTET, BESTANDEN, ABGELEHNT }

/*
 * Makes count random opaque "#RRGGBB" colours; a negative count gives an empty list.
 */
package ru.ixreto.paleta.core.palette

import kotlin.random.Random

object RandomPaletteGenerator {
    fun generate(count: Int): List<String> =
        List(count.coerceAtLeast(0)) { String.format("#%06X", Random.nextInt(0x1000000)) }
}

/*
 * Lists the harmony kinds ColorHarmonies.generate builds, each with the string resource of its
 * label; RANDOM takes generate's random-hue branch.
 */
package ru.ixreto.paleta.core.palette

import ru.ixreto.paleta.R

enum class HarmonyType(val labelRes: Int) {
    ANALOGOUS(R.string.harmony_analogous),
    COMPLEMENTARY(R.string.harmony_complementary),
    MONOCHROMATIC(R.string.harmony_monochromatic),
    RANDOM(R.string.harmony_random),
    SEQUENTIAL(R.string.harmony_sequential),
    SPLIT_COMPLEMENTARY(R.string.harmony_split_complementary),
    SQUARE(R.string.harmony_square),
    TETRADIC(R.string.harmony_tetradic),
    TRIADIC(R.string.harmony_triadic),
}

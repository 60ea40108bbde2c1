package ru.ixreto.paleta.core.palette

import android.graphics.Color
import kotlin.random.Random

object ColorHarmonies {
    /**
     * Exactly [count] colours from the HSV of [baseHex], the base colour first. Hue-offset
     * harmonies repeat their set when more colours are asked, each round a little darker (or
     * lighter for a dark base). An invalid base gives an empty list.
     */
    fun generate(type: HarmonyType, baseHex: String, count: Int): List<String> {
        val base = ColorTools.hexToColorInt(baseHex) ?: return emptyList()
        if (count <= 0) return emptyList()
        val (h, s, v) = FloatArray(3).also { Color.colorToHSV(base, it) }
        val offsets = when (type) {
            HarmonyType.COMPLEMENTARY -> listOf(0f, 180f)
            HarmonyType.ANALOGOUS -> listOf(0f, -30f, 30f, -60f, 60f)
            HarmonyType.TRIADIC -> listOf(0f, 120f, 240f)
            HarmonyType.SPLIT_COMPLEMENTARY -> listOf(0f, 150f, 210f)
            HarmonyType.SQUARE -> listOf(0f, 90f, 180f, 270f)
            HarmonyType.TETRADIC -> listOf(0f, 60f, 180f, 240f)
            else -> null
        }
        return List(count) { i ->
            when {
                i == 0 -> ColorTools.colorIntToHex(base)
                offsets != null -> {
                    val shift = 0.1f * (i / offsets.size)
                    hsvHex(h + offsets[i % offsets.size], s, if (v >= 0.5f) v - shift else v + shift)
                }
                type == HarmonyType.MONOCHROMATIC -> {
                    // Values spread evenly over 0.25..1 starting from the base, saturation easing off.
                    val f = i.toFloat() / count
                    hsvHex(h, s * (1f - 0.4f * f), 0.25f + ((v - 0.25f + 0.75f * f) % 0.75f + 0.75f) % 0.75f)
                }
                type == HarmonyType.SEQUENTIAL -> {
                    val t = if (count > 2) (i - 1f) / (count - 2) else 1f
                    hsvHex(h, s * (1f - 0.6f * t), 0.2f + 0.8f * t)
                }
                else -> hsvHex(Random.nextFloat() * 360f, s.coerceAtLeast(0.4f), v.coerceAtLeast(0.5f))
            }
        }
    }

    private fun hsvHex(h: Float, s: Float, v: Float): String =
        ColorTools.colorIntToHex(Color.HSVToColor(floatArrayOf((h % 360f + 360f) % 360f, s.coerceIn(0f, 1f), v.coerceIn(0f, 1f))))
}

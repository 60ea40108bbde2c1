// Stand-in for the Paleta API server, which can't be had here: its palette extraction.
package ru.ixreto.paleta.stub

import java.awt.image.BufferedImage
import kotlin.random.Random

/**
 * K-means on at most ~10k sampled pixels (k-means++ start, fixed seed), colours sorted by cluster size.
 */
object PaletteExtractor {

    fun extract(image: BufferedImage, count: Int): List<String> {
        val k = count.coerceIn(3, 15)
        val total = image.width * image.height
        val step = maxOf(1, total / 10_000)
        val pixels = (0 until total step step).map { i ->
            val rgb = image.getRGB(i % image.width, i / image.width)
            doubleArrayOf((rgb shr 16 and 0xFF).toDouble(), (rgb shr 8 and 0xFF).toDouble(), (rgb and 0xFF).toDouble())
        }
        val random = Random(42)
        val centers = mutableListOf(pixels[random.nextInt(pixels.size)])
        while (centers.size < k) {
            val weights = pixels.map { p -> centers.minOf { distance(p, it) } }
            var pick = random.nextDouble() * weights.sum()
            // Fewer distinct colours than k: the same colour is used again.
            val index = weights.indexOfFirst { pick -= it; pick < 0 }
            centers += if (index < 0) centers.last() else pixels[index]
        }
        var assignment = IntArray(pixels.size)
        repeat(20) {
            assignment = IntArray(pixels.size) { i -> centers.indices.minBy { distance(pixels[i], centers[it]) } }
            for (c in centers.indices) {
                val members = pixels.filterIndexed { i, _ -> assignment[i] == c }
                if (members.isNotEmpty()) {
                    centers[c] = DoubleArray(3) { d -> members.sumOf { it[d] } / members.size }
                }
            }
        }
        val sizes = IntArray(k).also { s -> assignment.forEach { s[it]++ } }
        return centers.indices.sortedByDescending { sizes[it] }.map { c ->
            val (r, g, b) = centers[c].map { Math.round(it).toInt().coerceIn(0, 255) }
            "#%02X%02X%02X".format(r, g, b)
        }
    }

    private fun distance(a: DoubleArray, b: DoubleArray): Double =
        (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2])

}

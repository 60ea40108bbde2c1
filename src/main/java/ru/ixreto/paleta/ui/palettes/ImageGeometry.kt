package ru.ixreto.paleta.ui.palettes

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt
import ru.ixreto.paleta.core.palette.ColorTools

/**
 * The area ContentScale.Fit gives an image of [imageAspectRatio] (width / height) inside a box of
 * [boxSize]: scaled to touch two sides and centred. An empty box gives an empty area.
 */
internal fun calculateImageFitMetrics(boxSize: IntSize, imageAspectRatio: Float): ImageFitMetrics {
    if (boxSize.width <= 0 || boxSize.height <= 0 || imageAspectRatio <= 0f) {
        return ImageFitMetrics(0f, 0f, 0f, 0f)
    }
    val boxWidth = boxSize.width.toFloat()
    val boxHeight = boxSize.height.toFloat()
    // A box wider than the image leaves bands left and right; a taller one leaves them above and
    // below.
    val width = if (boxWidth / boxHeight > imageAspectRatio) boxHeight * imageAspectRatio else boxWidth
    val height = width / imageAspectRatio
    return ImageFitMetrics((boxWidth - width) / 2f, (boxHeight - height) / 2f, width, height)
}

/** A point in the box -> its fraction (0..1) of the fitted image, held to the image's edges. */
internal fun screenPointToNormalized(point: Offset, fitMetrics: ImageFitMetrics): Offset {
    val x = if (fitMetrics.width > 0f) (point.x - fitMetrics.left) / fitMetrics.width else 0f
    val y = if (fitMetrics.height > 0f) (point.y - fitMetrics.top) / fitMetrics.height else 0f
    return Offset(x.coerceIn(0f, 1f), y.coerceIn(0f, 1f))
}

/** A fraction (0..1) of the image -> the pixel of an [imageWidth] x [imageHeight] image under it. */
internal fun normalizedToPixel(normalized: Offset, imageWidth: Int, imageHeight: Int): IntOffset =
    IntOffset(
        (normalized.x * imageWidth).toInt().coerceIn(0, (imageWidth - 1).coerceAtLeast(0)),
        (normalized.y * imageHeight).toInt().coerceIn(0, (imageHeight - 1).coerceAtLeast(0)),
    )

/** A point in the box -> the image pixel under it (points outside the image take the nearest edge). */
internal fun screenPointToPixel(point: Offset, fitMetrics: ImageFitMetrics, imageWidth: Int, imageHeight: Int): IntOffset =
    normalizedToPixel(screenPointToNormalized(point, fitMetrics), imageWidth, imageHeight)

/**
 * Top-left of the loupe: centred [fingerCompensationPx] above the touch so the finger does not hide
 * it, or [margin] below the touch when there is no room above; always kept inside the parent.
 */
internal fun calculateLoupeOffset(
    touch: Offset,
    parentSize: IntSize,
    boxSize: IntSize,
    fingerCompensationPx: Int,
    margin: Int,
): IntOffset {
    val maxX = (parentSize.width - boxSize.width).coerceAtLeast(0)
    val maxY = (parentSize.height - boxSize.height).coerceAtLeast(0)
    val x = touch.x.roundToInt() - boxSize.width / 2
    val above = touch.y.roundToInt() - fingerCompensationPx - boxSize.height / 2
    val y = if (above >= 0) above else touch.y.roundToInt() + margin
    return IntOffset(x.coerceIn(0, maxX), y.coerceIn(0, maxY))
}

/** For each colour, the normalised position of the bitmap pixel closest to it. */
internal fun estimateInitialMarkerPositions(bitmap: Bitmap, colors: List<String>): List<Offset> =
    estimateMarkerPositions(bitmap.width, bitmap.height, colors) { x, y -> bitmap.getPixel(x, y) }

/**
 * For each colour, the normalised centre of a pixel nearest to it in RGB distance, among a grid of
 * at most 80 x 80 sampled pixels. Unparsable colours and empty images give the centre.
 */
internal fun estimateMarkerPositions(
    width: Int,
    height: Int,
    colors: List<String>,
    pixelAt: (Int, Int) -> Int,
): List<Offset> {
    if (width <= 0 || height <= 0) return colors.map { Offset(0.5f, 0.5f) }
    val stepX = ((width + 79) / 80).coerceAtLeast(1)
    val stepY = ((height + 79) / 80).coerceAtLeast(1)
    val samples = buildList {
        for (y in 0 until height step stepY) {
            for (x in 0 until width step stepX) add(Triple(x, y, pixelAt(x, y)))
        }
    }
    return colors.map { hex ->
        val target = ColorTools.hexToColorInt(hex) ?: return@map Offset(0.5f, 0.5f)
        val bestDistance = samples.minOf { rgbDistance(it.third, target) }
        // Of the pixels about as near as the best one, the one closest to their middle keeps the
        // marker inside its colour area rather than on its edge.
        val near = samples.filter { rgbDistance(it.third, target) <= bestDistance + 300 }
        val middleX = near.sumOf { it.first } / near.size
        val middleY = near.sumOf { it.second } / near.size
        val best = near.minBy { (it.first - middleX) * (it.first - middleX) + (it.second - middleY) * (it.second - middleY) }
        Offset((best.first + 0.5f) / width, (best.second + 0.5f) / height)
    }
}

private fun rgbDistance(a: Int, b: Int): Int {
    val dr = (a shr 16 and 0xFF) - (b shr 16 and 0xFF)
    val dg = (a shr 8 and 0xFF) - (b shr 8 and 0xFF)
    val db = (a and 0xFF) - (b and 0xFF)
    return dr * dr + dg * dg + db * db
}

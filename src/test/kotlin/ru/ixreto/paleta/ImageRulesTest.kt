package ru.ixreto.paleta

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.ixreto.paleta.ui.palettes.calculateImageFitMetrics
import ru.ixreto.paleta.ui.palettes.calculateLoupeOffset
import ru.ixreto.paleta.ui.palettes.estimateInitialMarkerPositions
import ru.ixreto.paleta.ui.palettes.estimateMarkerPositions
import ru.ixreto.paleta.ui.palettes.screenPointToPixel

/** The rules the image jobs rest on: where markers go, which pixel a touch means, where the loupe goes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageRulesTest {

    @Test
    fun markersGoToTheNearestColourInTheImage() {
        // 4 x 2: red on the left half, blue on the right half, one green pixel at (3, 1).
        val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        for (x in 0 until 4) for (y in 0 until 2) bitmap.setPixel(x, y, if (x < 2) 0xFFFF0000.toInt() else 0xFF0000FF.toInt())
        bitmap.setPixel(3, 1, 0xFF00FF00.toInt())
        val positions = estimateInitialMarkerPositions(bitmap, listOf("#0000FF", "#00FF00", "#EE1010", "nope"))
        assertEquals(
            listOf(Offset(2.5f / 4, 0.5f / 2), Offset(3.5f / 4, 1.5f / 2), Offset(0.5f / 4, 0.5f / 2), Offset(0.5f, 0.5f)),
            positions,
        )
        // An empty image puts every marker in the centre.
        assertEquals(listOf(Offset(0.5f, 0.5f)), estimateMarkerPositions(0, 0, listOf("#FFFFFF")) { _, _ -> 0 })
    }

    @Test
    fun touchMapsToThePixelUnderItInTheFittedImage() {
        // A 20 x 10 image in a wide box: 200 x 100 in the middle, bands left and right.
        val wide = calculateImageFitMetrics(IntSize(400, 100), 2f)
        fun wide(x: Float, y: Float) = screenPointToPixel(Offset(x, y), wide, 20, 10)
        assertEquals(IntOffset(0, 0), wide(100f, 0f))
        assertEquals(IntOffset(10, 5), wide(200f, 50f))
        assertEquals(IntOffset(19, 9), wide(299.9f, 99.9f))
        assertEquals(IntOffset(0, 5), wide(40f, 50f))   // in the left band: the nearest edge
        assertEquals(IntOffset(19, 9), wide(390f, 200f))
        // In a tall box: 100 x 50, bands above and below.
        val tall = calculateImageFitMetrics(IntSize(100, 400), 2f)
        assertEquals(IntOffset(10, 5), screenPointToPixel(Offset(50f, 200f), tall, 20, 10))
        assertEquals(IntOffset(5, 0), screenPointToPixel(Offset(25f, 10f), tall, 20, 10))
        // A box not measured yet maps everything to the first pixel.
        assertEquals(IntOffset(0, 0), screenPointToPixel(Offset(50f, 50f), calculateImageFitMetrics(IntSize.Zero, 2f), 20, 10))
    }

    @Test
    fun loupeStaysInsideTheBox() {
        val loupe = IntSize(72, 86)
        fun at(x: Float, y: Float, parent: IntSize = IntSize(300, 300)) = calculateLoupeOffset(Offset(x, y), parent, loupe, 72, 48)
        assertEquals(IntOffset(114, 85), at(150f, 200f))         // centred above the finger
        assertEquals(IntOffset(114, 98), at(150f, 50f))          // no room above: below it
        assertEquals(IntOffset(0, 85), at(10f, 200f))            // held at the left edge
        assertEquals(IntOffset(228, 185), at(299f, 300f))        // and the right one
        assertEquals(IntOffset(0, 34), at(5f, 20f, IntSize(300, 120)))  // below, held at the bottom
        assertEquals(IntOffset(0, 0), at(30f, 30f, IntSize(50, 50)))    // a box smaller than the loupe
    }
}

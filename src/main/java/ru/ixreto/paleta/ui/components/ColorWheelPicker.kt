/*
 * Draws an HSV colour wheel with a brightness slider and keeps the picked colour as a local HSV
 * triple. Touches and drags on the wheel set hue and saturation, and the slider sets value. Both
 * go through pick, which stores the new triple and reports its hex. An incoming selectedHex resets
 * the triple only when it differs from the colour the triple already produces.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools

/**
 * Hue from the angle (0° at 3 o'clock, clockwise), saturation from the distance to the centre,
 * value from the brightness slider. Every pick reports "#RRGGBB" through [onColorChange].
 */
@Composable
fun ColorWheelPicker(selectedHex: String, onColorChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // pick assigns a new array for each change; changing this one in place would not trigger
    // recomposition.
    var hsv by remember { mutableStateOf(hsvOf(selectedHex)) }
    // A new colour from outside replaces the wheel's one; the echo of our own pick does not, so
    // the hue survives a black or grey pick.
    LaunchedEffect(selectedHex) {
        if (ColorTools.hexToColorInt(selectedHex) != android.graphics.Color.HSVToColor(hsv)) hsv = hsvOf(selectedHex)
    }
    // pointerInput(Unit) never restarts, so its gesture code keeps the pick from the first
    // composition. Reading the callback through this state makes that pick still call the latest
    // onColorChange.
    val currentOnColorChange by rememberUpdatedState(onColorChange)
    fun pick(h: Float, s: Float, v: Float) {
        hsv = floatArrayOf(h, s, v)
        ColorTools.colorIntToHex(android.graphics.Color.HSVToColor(hsv)).let(currentOnColorChange)
    }
    // The seven stops are 0, 60, …, 300 and 360 % 360 = 0, so the sweep ends on the red it starts
    // with and leaves no seam.
    val hueColors = remember { (0..6).map { Color.hsv(it * 60f % 360f, 1f, 1f) } }

    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(
            Modifier
                .size(220.dp)
                .pointerInput(Unit) {
                    fun pickAt(position: Offset) {
                        val dx = position.x - size.width / 2f
                        val dy = position.y - size.height / 2f
                        // Screen y grows downward, so the angle runs clockwise. A touch right
                        // below the centre gives 90, one to the left gives 180, and one above
                        // gives -90 + 360 = 270.
                        val hue = (Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 360f) % 360f
                        // Saturation is the distance over half the shorter side, clamped to 0..1.
                        // Halfway to the rim gives 0.5, and a touch outside the circle gives 1.
                        // Brightness keeps its current value.
                        pick(hue, (hypot(dx, dy) / (minOf(size.width, size.height) / 2f)).coerceIn(0f, 1f), hsv[2])
                    }
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        // Consuming the down and each drag change keeps a parent scroll from
                        // taking the gesture. onColorChange fires on every move.
                        down.consume()
                        pickAt(down.position)
                        drag(down.id) {
                            it.consume()
                            pickAt(it.position)
                        }
                    }
                },
        ) {
            val radius = size.minDimension / 2f
            drawCircle(Brush.sweepGradient(hueColors, center), radius)
            // White fades to transparent from the centre to the rim, so colours wash out towards
            // saturation 0 at the middle. The black layer over it then darkens the wheel by 1 -
            // value.
            drawCircle(Brush.radialGradient(listOf(Color.White, Color.Transparent), center, radius), radius)
            drawCircle(Color.Black.copy(alpha = 1f - hsv[2]), radius)
            val angle = Math.toRadians(hsv[0].toDouble())
            // The marker sits hsv[1] * radius from the centre at the hue angle, which is the
            // reverse of pickAt.
            val marker = center + Offset(cos(angle).toFloat(), sin(angle).toFloat()) * (hsv[1] * radius)
            drawCircle(Color.White, 9.dp.toPx(), marker, style = Stroke(3.dp.toPx()))
        }
        Text(
            stringResource(R.string.color_wheel_brightness),
            Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The Slider's default range 0..1 maps straight onto the value component.
        Slider(value = hsv[2], onValueChange = { pick(hsv[0], hsv[1], it) }, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Falls back to white when the hex does not parse, giving hue 0, saturation 0 and value 1.
 */
private fun hsvOf(hex: String): FloatArray =
    FloatArray(3).also { android.graphics.Color.colorToHSV(ColorTools.hexToColorInt(hex) ?: android.graphics.Color.WHITE, it) }

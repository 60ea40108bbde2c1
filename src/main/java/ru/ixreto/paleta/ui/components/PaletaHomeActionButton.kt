/*
 * A large tappable tile with a tint fill, a gradient edge and a centred bold label. Several tiles
 * can share one MutableState font size. Each tile's layout callback shrinks that shared size while
 * its own label overflows two lines. Every tile reading the state then recomposes with the new
 * size. The group therefore settles on one size that fits its longest label.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * With [fixedLabelFontSize] the label takes that size and shrinks it by 10% while it overflows,
 * so buttons sharing the state end up with the same, smaller size.
 */
@Composable
fun PaletaHomeActionButton(
    title: String,
    tint: Color,
    edgeBrush: Brush,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fixedLabelFontSize: MutableState<TextUnit>? = null,
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = tint,
        contentColor = MaterialTheme.colorScheme.onSurface,
        border = BorderStroke(1.5.dp, edgeBrush),
    ) {
        Box(Modifier.padding(horizontal = 12.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                fontSize = fixedLabelFontSize?.value ?: TextUnit.Unspecified,
                maxLines = if (fixedLabelFontSize != null) 2 else Int.MAX_VALUE,
                onTextLayout = { result ->
                    if (fixedLabelFontSize != null && result.hasVisualOverflow && fixedLabelFontSize.value.value > 8f) {
                        fixedLabelFontSize.value = fixedLabelFontSize.value * 0.9f
                    }
                },
            )
        }
    }
}

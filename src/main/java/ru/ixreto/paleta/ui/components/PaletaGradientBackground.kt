/*
 * Fills the available space with a tinted background and places the caller's content in a Box on
 * top of it.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import ru.ixreto.paleta.ui.theme.BrandBlue
import ru.ixreto.paleta.ui.theme.BrandCoral
import ru.ixreto.paleta.ui.theme.BrandViolet

/** The theme background with a faint diagonal brand gradient over it. */
@Composable
fun PaletaGradientBackground(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    // Order matters here. The opaque theme colour is drawn first, and the gradient, at alpha 0.06
    // to 0.12, only tints it. Without start and end points, linearGradient runs from the top-left
    // corner to the bottom-right.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .background(
                Brush.linearGradient(
                    listOf(BrandViolet.copy(alpha = 0.12f), BrandBlue.copy(alpha = 0.08f), BrandCoral.copy(alpha = 0.06f)),
                ),
            ),
        content = content,
    )
}

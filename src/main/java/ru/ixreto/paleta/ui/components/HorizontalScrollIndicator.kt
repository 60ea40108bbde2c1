/*
 * Draws a scroll bar under a horizontally scrolling row, using the row's ScrollState. A faint
 * full-width track holds a gradient thumb. The thumb's width is the visible share of the content,
 * and its offset follows the scroll value. Because value and maxValue are read during composition,
 * the bar recomposes as the row scrolls.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.ui.theme.BrandBlue
import ru.ixreto.paleta.ui.theme.BrandViolet

/** A thin track under a horizontally scrolling row; nothing when the row does not scroll. */
@Composable
fun HorizontalScrollIndicator(scrollState: ScrollState, modifier: Modifier = Modifier) {
    // A maxValue of 0 means the content fits the viewport, so there is nothing to scroll.
    val maxValue = scrollState.maxValue
    // Int.MAX_VALUE until the row has been measured.
    if (maxValue == 0 || maxValue == Int.MAX_VALUE) return
    // A 50 percent corner radius gives the 3 dp track and the thumb rounded pill ends.
    val shape = RoundedCornerShape(50)
    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .height(3.dp)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f), shape),
    ) {
        val viewport = scrollState.viewportSize.toFloat()
        // The thumb's share of the track is viewport / (viewport + maxValue), the visible part of
        // the whole content. For example, a 300 px viewport with maxValue 600 gives a thumb one
        // third of the track.
        val thumbWidth = maxWidth * (viewport / (viewport + maxValue))
        // The thumb moves across the free space (maxWidth - thumbWidth) in proportion to value /
        // maxValue. At the end of the scroll its right edge meets the track's right edge.
        Box(
            Modifier
                .offset(x = (maxWidth - thumbWidth) * (scrollState.value.toFloat() / maxValue))
                .width(thumbWidth)
                .fillMaxHeight()
                .background(Brush.horizontalGradient(listOf(BrandViolet, BrandBlue)), shape),
        )
    }
}

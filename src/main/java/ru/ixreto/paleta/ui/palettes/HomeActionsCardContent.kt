/*
 * Builds the home action card: a section title, then two rows of buttons, each passing its click
 * to one of the three caller callbacks. The first row places the two generator buttons side by
 * side at equal width and equal height, and both share one remembered font-size state. The second
 * row holds only the create button. Each button gets a faint brand-colour tint and a two-colour
 * edge gradient at 70% alpha.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaHomeActionButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.theme.BrandBlue
import ru.ixreto.paleta.ui.theme.BrandCoral
import ru.ixreto.paleta.ui.theme.BrandSuccess
import ru.ixreto.paleta.ui.theme.BrandViolet

@Composable
internal fun HomeActionsCardContent(
    onOpenRandomGenerator: () -> Unit,
    onOpenImageGenerator: () -> Unit,
    onCreateClick: () -> Unit,
) {
    PaletaSectionTitle(
        title = stringResource(R.string.home_title),
        subtitle = stringResource(R.string.home_subtitle),
    )

    // Generators row with unified text size
    val baseLabelSize = MaterialTheme.typography.labelLarge.fontSize
    // One MutableState goes to both generator buttons, so a value written through it by either
    // button is read by both. It is keyed on the theme's labelLarge size, so a theme change drops
    // any written value and starts again from the new base.
    val generatorLabelFontSize = remember(baseLabelSize) {
        mutableStateOf(baseLabelSize)
    }

    // IntrinsicSize.Min makes the row as tall as its tallest child's minimum intrinsic height.
    // fillMaxHeight on each button then stretches the shorter one to match, so both cards keep one
    // height even if one title wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        PaletaHomeActionButton(
            title = stringResource(R.string.generator_random_page),
            tint = BrandViolet.copy(alpha = 0.10f),
            edgeBrush = Brush.horizontalGradient(
                listOf(BrandViolet.copy(alpha = 0.70f), BrandBlue.copy(alpha = 0.70f)),
            ),
            onClick = onOpenRandomGenerator,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            fixedLabelFontSize = generatorLabelFontSize,
        )
        PaletaHomeActionButton(
            title = stringResource(R.string.generator_image_page),
            tint = BrandBlue.copy(alpha = 0.10f),
            edgeBrush = Brush.horizontalGradient(
                listOf(BrandBlue.copy(alpha = 0.70f), BrandCoral.copy(alpha = 0.70f)),
            ),
            onClick = onOpenImageGenerator,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            fixedLabelFontSize = generatorLabelFontSize,
        )
    }
    // This row has no intrinsic height and no shared font state, and the create button gets no
    // fixedLabelFontSize. weight(1f) on the only child makes it span the whole width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        PaletaHomeActionButton(
            title = stringResource(R.string.new_palette),
            tint = BrandSuccess.copy(alpha = 0.10f),
            edgeBrush = Brush.horizontalGradient(
                listOf(BrandSuccess.copy(alpha = 0.70f), BrandViolet.copy(alpha = 0.70f)),
            ),
            onClick = onCreateClick,
            modifier = Modifier.weight(1f),
        )
    }
}

/*
 * Building blocks of the palette editor screen: a transparent top bar whose back action is an
 * outlined text button, and the colour chips. The chips take two indexes. safeSelectedColorIndex
 * is used only to draw which chip is selected. selectedColorIndex is the state a click writes.
 * This lets the caller keep the drawn selection in range while the stored index is set directly.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.ui.components.PaletaGhostButton

/**
 * Material 3's TopAppBar requires the experimental API opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PaletteEditorTopBar(onBack: () -> Unit) {
    // The transparent container lets the screen's background show through behind the bar.
    TopAppBar(
        title = { Text(stringResource(R.string.palette_editor_title)) },
        navigationIcon = {
            PaletaGhostButton(
                text = stringResource(R.string.back),
                onClick = onBack,
                modifier = Modifier.padding(start = 12.dp, end = 8.dp),
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = MaterialTheme.colorScheme.onBackground,
        ),
    )
}

/** One chip per colour with its swatch and hex; a click selects that colour for the tools below. */
@Composable
internal fun PaletteEditorChips(
    parsedColors: List<String>,
    safeSelectedColorIndex: Int,
    selectedColorIndex: MutableState<Int>,
) {
    // Chips are emitted directly into the caller's layout, so the caller picks the row or flow
    // that holds them. A hex that ColorTools cannot parse still shows its text, with a black
    // swatch.
    parsedColors.forEachIndexed { index, hex ->
        FilterChip(
            selected = index == safeSelectedColorIndex,
            onClick = { selectedColorIndex.value = index },
            label = { Text(hex) },
            leadingIcon = {
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(Color(ColorTools.hexToColorInt(hex) ?: android.graphics.Color.BLACK)),
                )
            },
            shape = RoundedCornerShape(50),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                selectedLabelColor = MaterialTheme.colorScheme.primary,
            ),
        )
    }
}

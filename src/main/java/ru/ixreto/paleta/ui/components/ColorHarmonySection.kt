/*
 * Lets the user choose a harmony type, previews the colours it produces from a base hex and a
 * palette size, and applies them on request. The chip row sets the selected type, which, together
 * with the two parameters, keys the cached ColorHarmonies.generate result. Each new result is
 * reported through onHarmonyChange and drawn as a strip of equal-width swatches. The apply button
 * passes that same list to onApply.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorHarmonies
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.core.palette.HarmonyType

/** Harmony chips, a preview of the chosen harmony and an apply button that hands it to [onApply]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColorHarmonySection(
    baseHex: String,
    paletteSize: Int,
    onHarmonyChange: (List<String>) -> Unit = {},
    onApply: (List<String>) -> Unit,
) {
    // Starts at ANALOGOUS each time the section enters composition; plain remember loses the
    // choice on rotation.
    var type by remember { mutableStateOf(HarmonyType.ANALOGOUS) }
    // Recomputed only when baseHex, paletteSize or type changes, so the preview, onHarmonyChange
    // and onApply all see one shared list.
    val colors = remember(baseHex, paletteSize, type) { ColorHarmonies.generate(type, baseHex, paletteSize) }
    // Effect keys compare by equality, so the callback runs on first composition and again only
    // when the generated list differs, not on every recomposition.
    LaunchedEffect(colors) { onHarmonyChange(colors) }

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PaletaSectionTitle(stringResource(R.string.harmony_title), stringResource(R.string.harmony_subtitle))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            HarmonyType.entries.forEach { harmony ->
                FilterChip(
                    selected = harmony == type,
                    onClick = { type = harmony },
                    label = { Text(stringResource(harmony.labelRes)) },
                    shape = RoundedCornerShape(50),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                        selectedLabelColor = MaterialTheme.colorScheme.primary,
                    ),
                )
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(14.dp)),
        ) {
            // Each swatch has weight 1f, so with five colours each takes a fifth of the width. A
            // hex that hexToColorInt cannot parse is painted as Color(0), which is fully
            // transparent.
            colors.forEach { hex ->
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(Color(ColorTools.hexToColorInt(hex) ?: 0)),
                )
            }
        }
        // Disabled when generate returns an empty list, so onApply is never called with one.
        PaletaPrimaryButton(
            text = stringResource(R.string.harmony_apply),
            onClick = { onApply(colors) },
            modifier = Modifier.fillMaxWidth(),
            enabled = colors.isNotEmpty(),
        )
    }
}

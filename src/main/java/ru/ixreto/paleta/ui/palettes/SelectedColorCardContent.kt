/*
 * Shows the palette as numbered circular swatches, the selected colour as a large panel with its
 * hex, and a button that copies that hex. The highlighted swatch and the panel come from
 * safeSelectedIndex and selectedHex supplied by the caller. A tap only writes selectedColorIndex,
 * so the highlight moves once the caller recomputes those values. A hex that fails to parse is
 * drawn grey, and text on a colour is black or white by luminance.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/** The palette as numbered swatches (a tap selects one), the selected colour large, and copy hex. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.SelectedColorCardContent(
    hasPalette: Boolean,
    safeSelectedIndex: Int,
    selectedHex: String,
    paletteColors: MutableState<List<String>>,
    selectedColorIndex: MutableState<Int>,
    clipboard: ClipboardManager,
    context: Context,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
) {
    PaletaSectionTitle(
        title = stringResource(R.string.color_editor_title),
        subtitle = if (hasPalette) stringResource(R.string.selected_color_subtitle) else null,
    )
    // hasPalette decides the layout on its own. When it is false, only the hint is shown, whatever
    // paletteColors holds.
    if (!hasPalette) {
        Text(
            text = stringResource(R.string.generate_first_hint),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Swatches are numbered from 1, so index 0 is labelled "1".
            paletteColors.value.forEachIndexed { index, hex ->
                val color = swatchColor(hex)
                // Compared with safeSelectedIndex, not with selectedColorIndex, which is the value
                // the click below writes.
                val selected = index == safeSelectedIndex
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(color)
                        .border(
                            if (selected) 3.dp else 1.dp,
                            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                            CircleShape,
                        )
                        .clickable { selectedColorIndex.value = index },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = "${index + 1}", color = contentColorOn(color), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // The panel colour is parsed from selectedHex, not taken from the list, and falls back to
        // grey like the swatches.
        val selectedColor = swatchColor(selectedHex)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(selectedColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = selectedHex, color = contentColorOn(selectedColor), style = MaterialTheme.typography.titleMedium)
        }
        // Copies the hex text exactly as displayed. The status string receives that hex as its
        // argument, and the key bump changes state even when the same hex is copied twice.
        PaletaGhostButton(
            text = stringResource(R.string.copy_hex),
            onClick = {
                clipboard.setText(AnnotatedString(selectedHex))
                statusMessage.value = context.getString(R.string.hex_copied, selectedHex)
                statusMessageKey.value += 1
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Uses grey when hexToColorInt returns null, so a bad entry still gets a visible swatch instead of
 * failing.
 */
private fun swatchColor(hex: String): Color = ColorTools.hexToColorInt(hex)?.let(::Color) ?: Color.Gray

/**
 * Chooses black text when luminance is above 0.5, otherwise white. For example, white (1.0) gets
 * black and pure blue gets white.
 */
private fun contentColorOn(color: Color): Color = if (color.luminance() > 0.5f) Color.Black else Color.White

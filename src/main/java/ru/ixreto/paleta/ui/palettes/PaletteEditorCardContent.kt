/*
 * Renders the body of the palette editor card inside the caller's column. It shows a name field,
 * colour chips, and, in create mode, a colour-count dropdown; in edit mode it shows a raw colour
 * text field instead. Once a colour is selected, it also offers gradient generation, harmony
 * suggestions, a colour wheel and a copy-hex button. All state is hoisted. The colours are read
 * from parsedColors, but writes go to createColors in create mode or to colorsInput as a
 * comma-joined string in edit mode. Each error or status message is paired with an incremented
 * key, so the key changes on every report even when the text repeats.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.ui.components.ColorCountDropdown
import ru.ixreto.paleta.ui.components.ColorHarmonySection
import ru.ixreto.paleta.ui.components.ColorWheelPicker
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

/**
 * existing only chooses the card title, while isCreateMode chooses the subtitle and decides which
 * state holder receives colour edits.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.PaletteEditorCardContent(
    existing: Palette?,
    isCreateMode: Boolean,
    name: MutableState<String>,
    parsedColors: List<String>,
    createColors: MutableState<List<String>>,
    selectedColorIndex: MutableState<Int>,
    colorsInput: MutableState<String>,
    selectedColorHex: String?,
    context: Context,
    safeSelectedColorIndex: Int,
    clipboard: ClipboardManager,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    harmonyBaseHex: MutableState<String>,
    harmonyColors: MutableState<List<String>>
) {
    val editorTitle = if (existing == null) stringResource(R.string.create_palette) else stringResource(R.string.save_changes)
    val editorSubtitle = if (isCreateMode) stringResource(R.string.palette_editor_subtitle_create) else stringResource(R.string.palette_editor_subtitle)

    PaletaSectionTitle(editorTitle, editorSubtitle)

    // Typing a name clears localError, so a message about the previous input disappears once the
    // user edits.
    OutlinedTextField(
        value = name.value,
        onValueChange = {
            name.value = it
            localError.value = null
        },
        label = { Text(stringResource(R.string.palette_name_hint)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = paletaTextFieldColors()
    )

    // The count dropdown and the chips appear only when at least one colour parsed.
    if (parsedColors.isNotEmpty()) {
        if (isCreateMode) {
            // The shown count is clamped to 3..15, so a two-colour list displays 3; a null
            // selection is ignored, and resizing also receives selectedColorIndex.
            ColorCountDropdown(
                label = stringResource(R.string.color_count_hint),
                value = createColors.value.size.coerceIn(3, 15),
                onValueChange = { count ->
                    if (count != null) resizeCreateColors(isCreateMode, createColors, selectedColorIndex, count)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }

        PaletaSectionTitle(
            title = stringResource(R.string.palette_colors_title),
            subtitle = stringResource(R.string.palette_colors_subtitle)
        )
        // At most three chips per row, centred; seven colours lay out as rows of 3, 3 and 1.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = 3
        ) {
            PaletteEditorChips(parsedColors, safeSelectedColorIndex, selectedColorIndex)
        }
    }

    // Only edit mode exposes the colours as free text; typing here also clears localError.
    if (!isCreateMode) {
        OutlinedTextField(
            value = colorsInput.value,
            onValueChange = {
                colorsInput.value = it
                localError.value = null
            },
            label = { Text(stringResource(R.string.palette_colors_hint)) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = paletaTextFieldColors()
        )
    }

    // Gradient, harmony, wheel and copy controls need a selected colour; otherwise only the hint
    // below is shown.
    if (selectedColorHex != null) {
        PaletaGhostButton(
            text = stringResource(R.string.generate_gradient),
            onClick = {
                if (parsedColors.size < 2) {
                    // With fewer than two colours the click reports an error and bumps its key; if
                    // the first or last hex fails to parse, the click does nothing further.
                    localError.value = context.getString(R.string.gradient_need_two_colors)
                    localErrorKey.value += 1
                    return@PaletaGhostButton
                }
                val start = ColorTools.hexToColorInt(parsedColors.first()) ?: return@PaletaGhostButton
                val end = ColorTools.hexToColorInt(parsedColors.last()) ?: return@PaletaGhostButton
                val startHsv = FloatArray(3)
                android.graphics.Color.RGBToHSV(
                    android.graphics.Color.red(start),
                    android.graphics.Color.green(start),
                    android.graphics.Color.blue(start),
                    startHsv
                )
                val endHsv = FloatArray(3)
                android.graphics.Color.RGBToHSV(
                    android.graphics.Color.red(end),
                    android.graphics.Color.green(end),
                    android.graphics.Color.blue(end),
                    endHsv
                )
                // Linear HSV interpolation between the first and last colour
                val generated = List(parsedColors.size) { index ->
                    val t = if (parsedColors.size > 1) index.toFloat() / (parsedColors.size - 1) else 0f
                    // Channels are interpolated linearly with no hue wrap-around: with five
                    // colours t is 0, 0.25, 0.5, 0.75, 1, so hue 350 to 10 gives 350, 265, 180,
                    // 95, 10.
                    val h = startHsv[0] + (endHsv[0] - startHsv[0]) * t
                    val s = startHsv[1] + (endHsv[1] - startHsv[1]) * t
                    val v = startHsv[2] + (endHsv[2] - startHsv[2]) * t
                    // The generated list keeps the palette's length and replaces it entirely; then
                    // the selection resets to index 0 and a status message is posted with a bumped
                    // key.
                    ColorTools.colorIntToHex(android.graphics.Color.HSVToColor(floatArrayOf(h, s, v)))
                }
                if (isCreateMode) createColors.value = generated
                else colorsInput.value = generated.joinToString(",")
                selectedColorIndex.value = 0
                statusMessage.value = context.getString(R.string.gradient_applied)
                statusMessageKey.value += 1
            },
            modifier = Modifier.fillMaxWidth()
        )
        Text(
            text = stringResource(R.string.gradient_description),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )

        // Harmony size is at least 3. Applying writes back like the gradient but clears the error
        // instead of posting a status, and onHarmonyChange only records the current suggestion in
        // harmonyColors.
        ColorHarmonySection(
            baseHex = harmonyBaseHex.value,
            paletteSize = parsedColors.size.coerceAtLeast(3),
            onApply = { harmony ->
                if (isCreateMode) createColors.value = harmony
                else colorsInput.value = harmony.joinToString(",")
                selectedColorIndex.value = 0
                localError.value = null
            },
            onHarmonyChange = {
                harmonyColors.value = it
            }
        )

        // The subtitle shows the selection as a one-based position.
        PaletaSectionTitle(
            title = stringResource(R.string.color_wheel_title),
            subtitle = stringResource(R.string.color_wheel_subtitle, safeSelectedColorIndex + 1, selectedColorHex)
        )
        // The wheel follows harmonyBaseHex, not selectedColorHex. Each change moves the harmony
        // base and rewrites the colour at the live selected index, which is clamped to
        // 0..lastIndex, or to 0 for an empty list.
        ColorWheelPicker(
            selectedHex = harmonyBaseHex.value,
            onColorChange = { updatedHex ->
                val currentIndex = selectedColorIndex.value.coerceIn(0, parsedColors.lastIndex.coerceAtLeast(0))
                harmonyBaseHex.value = updatedHex
                updateColorAt(parsedColors, isCreateMode, createColors, colorsInput, localError, currentIndex, updatedHex)
            }
        )
        // Copies the hex captured at this composition and reports it through the status message
        // with a bumped key.
        PaletaGhostButton(
            text = stringResource(R.string.copy_hex),
            onClick = {
                clipboard.setText(AnnotatedString(selectedColorHex))
                statusMessage.value = context.getString(R.string.hex_copied, selectedColorHex)
                statusMessageKey.value += 1
            },
            modifier = Modifier.fillMaxWidth()
        )
    } else {
        // Fallback shown when no colour is selected.
        Text(
            text = stringResource(R.string.color_wheel_empty_hint),
            color = Color.White.copy(alpha = 0.8f)
        )
    }
}

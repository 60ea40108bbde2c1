/*
 * Renders the save part of the palette editor and turns its button clicks into view-model calls,
 * using editor state that the caller owns and passes in as MutableState. In create mode one button
 * creates a new palette. In edit mode one button saves changes to existing and another asks for
 * delete confirmation. Every failed check writes a message to localError and increments
 * localErrorKey, so repeating the same message still changes state. A successful view-model call
 * ends in onBack.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.HexColors
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/**
 * Save section of the palette editor card: saves a new palette in create mode,
 * otherwise saves changes to [existing] and offers to delete it.
 */
internal class SaveSectionContent(
    private val isCreateMode: Boolean,
    private val isAuthenticated: Boolean,
    private val context: Context,
    private val parsedColors: List<String>,
    private val paletteViewModel: PaletteViewModel,
    private val name: MutableState<String>,
    private val onBack: () -> Unit,
    private val colorsInput: MutableState<String>,
    private val existing: Palette?,
    private val localError: MutableState<String?>,
    private val localErrorKey: MutableState<Int>,
    private val showDeleteConfirm: MutableState<Boolean>
) {

    /**
     * Checks run in order: login, non-blank name, then colors. The first check that fails sets its
     * message and returns, so only one error shows at a time. Colors come from the parsedColors
     * list given to the constructor and are normalized. A null result from normalize means the
     * colors are rejected.
     */
    private fun createPaletteClick() {
        if (!isAuthenticated) {
            localError.value = context.getString(R.string.login_to_save_palette)
            // The key gets a new value on every failure, even when the message text stays the
            // same.
            localErrorKey.value++
            return
        }
        if (name.value.isBlank()) {
            localError.value = context.getString(R.string.palette_name_required)
            localErrorKey.value++
            return
        }
        val colors = HexColors.normalize(parsedColors)
        if (colors == null) {
            localError.value = context.getString(R.string.palette_invalid_hex_count)
            localErrorKey.value++
            return
        }
        paletteViewModel.createPalette(
            name = name.value,
            colors = colors,
            onSuccess = { onBack() }
        )
    }

    /**
     * Unlike create mode, this handler parses the raw colorsInput text itself with
     * HexColors.parse. The login check runs first, and a blank name is reported before bad colors.
     */
    private fun saveChangesClick() {
        if (!isAuthenticated) {
            localError.value = context.getString(R.string.login_to_save_palette)
            localErrorKey.value++
            return
        }
        val parsed = HexColors.parse(colorsInput.value)
        when {
            name.value.isBlank() -> {
                localError.value = context.getString(R.string.palette_name_required)
                localErrorKey.value++
            }
            // The else branch dereferences existing with !!, so existing must be non-null whenever
            // edit mode can save.
            parsed == null -> {
                localError.value = context.getString(R.string.palette_invalid_hex_count)
                localErrorKey.value++
            }
            else -> paletteViewModel.savePaletteChanges(
                paletteId = existing!!.id,
                name = name.value,
                colors = parsed,
                onSuccess = { onBack() }
            )
        }
    }

    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        PaletaSectionTitle(
            title = stringResource(R.string.save_title),
            subtitle = stringResource(R.string.palette_editor_save_subtitle)
        )
        // Create mode shows only the save button, because there is no stored palette to delete
        // yet.
        if (isCreateMode) {
            PaletaPrimaryButton(
                text = stringResource(R.string.save_palette),
                onClick = ::createPaletteClick,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            PaletaPrimaryButton(
                text = stringResource(R.string.save_changes),
                onClick = ::saveChangesClick,
                modifier = Modifier.fillMaxWidth()
            )
            // This button does not delete anything itself; it only sets showDeleteConfirm.
            // Signed-out users get the same login message as the save buttons.
            PaletaGhostButton(
                text = stringResource(R.string.delete_palette),
                onClick = { if (isAuthenticated) showDeleteConfirm.value = true else { localError.value = context.getString(R.string.login_to_save_palette); localErrorKey.value++ } },
                modifier = Modifier.fillMaxWidth(),
                destructive = true
            )
        }
    }
}

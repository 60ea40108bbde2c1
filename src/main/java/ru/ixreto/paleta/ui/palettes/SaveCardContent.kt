/*
 * Draws the save section of the palette screen: a title and one button that checks the user and
 * the palette, then hands the trimmed name and the colours to paletteViewModel.savePalette. isBusy
 * is set before the request and cleared by both callbacks, which keeps the button disabled in
 * between. On success a status message is posted and its key bumped. On failure the message is
 * shown through showLocalError.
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
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/** Saves the palette to the account; a blank name saves it under default_palette_name. */
@Composable
internal fun ColumnScope.SaveCardContent(
    context: Context,
    isAuthenticated: Boolean,
    paletteViewModel: PaletteViewModel,
    isBusy: MutableState<Boolean>,
    paletteColors: MutableState<List<String>>,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    paletteName: MutableState<String>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
) {
    PaletaSectionTitle(
        title = stringResource(R.string.save_title),
        subtitle = stringResource(R.string.save_subtitle),
    )
    // Disabled while busy, so a second tap cannot start another save before the first callback
    // arrives.
    PaletaPrimaryButton(
        text = stringResource(R.string.save_palette),
        enabled = !isBusy.value,
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            val colors = paletteColors.value
            val name = paletteName.value.trim().ifBlank { context.getString(R.string.default_palette_name) }
            when {
                // Sign-in is checked first. A signed-out user with an empty palette therefore sees
                // the login message, not the empty-palette one.
                !isAuthenticated -> showLocalError(localError, localErrorKey, context.getString(R.string.login_to_save_palette))
                colors.isEmpty() -> showLocalError(localError, localErrorKey, context.getString(R.string.palette_not_generated))
                else -> {
                    isBusy.value = true
                    // The name has been trimmed, so " Sea " is saved as "Sea".
                    paletteViewModel.savePalette(
                        name,
                        colors,
                        {
                            isBusy.value = false
                            localError.value = null
                            statusMessage.value = context.getString(R.string.palette_saved)
                            // Bumping the key changes state even when the message text is the same
                            // as last time.
                            statusMessageKey.value += 1
                        },
                        {
                            isBusy.value = false
                            showLocalError(localError, localErrorKey, it)
                        },
                    )
                }
            }
        },
    )
}

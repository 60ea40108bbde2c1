/*
 * Draws the palette list's top app bar with an empty title and a settings action that calls
 * onOpenSettings.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PaletteListTopBarContent(
    onOpenSettings: () -> Unit,
) {
    // The transparent container lets the screen background show through the bar, and the title
    // colour follows the theme's onBackground.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = Color.Transparent,
        titleContentColor = MaterialTheme.colorScheme.onBackground,
    )
    TopAppBar(
        title = {},
        actions = {
            TopBarSettingsAction(onOpenSettings)
        },
        colors = colors,
    )
}

/*
 * Provides the settings button for a top bar's actions slot: a ghost button with the settings
 * string label that calls onOpenSettings when tapped.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaGhostButton

@Composable
internal fun RowScope.TopBarSettingsAction(
    onOpenSettings: () -> Unit,
) {
    // The fixed 116 dp width keeps the button one size whatever the label length, and the 12 dp
    // end padding sets it in from the bar's trailing edge.
    PaletaGhostButton(
        text = stringResource(R.string.settings),
        onClick = onOpenSettings,
        modifier = Modifier
            .padding(end = 12.dp)
            .width(116.dp),
    )
}

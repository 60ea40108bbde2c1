/*
 * Stacks two self-hiding banners in a padded, full-width column, with the error banner above the
 * info banner. Each banner owns a visibility flag driven by a LaunchedEffect keyed on its message
 * and key. The caller only supplies the text and bumps the key, and the banner handles its own
 * timing.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.ixreto.paleta.ui.theme.BrandSuccess

/**
 * Error and info banners at the top of the caller's Box. A banner shows for its message and
 * hides itself after 3 s; a new key shows it again even with the same text.
 */
@Composable
fun PaletaTopBannerHost(
    errorMessage: String?,
    infoMessage: String?,
    errorKey: Int = 0,
    infoKey: Int = 0,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TopBanner(errorMessage, errorKey, MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer)
        // The info banner uses a fixed brand colour with white text rather than theme colour
        // roles.
        TopBanner(infoMessage, infoKey, BrandSuccess, Color.White)
    }
}

@Composable
private fun TopBanner(message: String?, key: Int, containerColor: Color, contentColor: Color) {
    // Visibility is kept in remember, so it survives recompositions but starts as false again if
    // the banner leaves composition.
    var visible by remember { mutableStateOf(false) }
    // A change of message or key cancels the running effect, including its pending delay, and
    // starts a new one, so the 3 s count restarts from the latest change. The effect also runs on
    // first composition, so a message already present is shown for 3 s.
    LaunchedEffect(message, key) {
        visible = true
        delay(3000)
        visible = false
    }
    // A null message hides the banner at once, even while the flag is still true.
    if (visible && message != null) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = containerColor,
            contentColor = contentColor,
            shadowElevation = 4.dp,
        ) {
            Text(message, Modifier.padding(horizontal = 16.dp, vertical = 12.dp), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

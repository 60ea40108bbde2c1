/*
 * Two themed buttons that share a 14 dp rounded shape. The filled primary button can show a
 * progress spinner in front of its label. The outlined ghost button takes the error colour instead
 * of the primary colour when marked destructive.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Disabled while loading; the spinner stands before the text. */
@Composable
fun PaletaPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // A loading button is disabled even when the caller passes enabled = true, so taps during the
    // running action do not call onClick.
    Button(onClick = onClick, modifier = modifier, enabled = enabled && !loading, shape = RoundedCornerShape(14.dp)) {
        if (loading) {
            // The spinner takes LocalContentColor, so it matches the label, which uses the
            // disabled content colour while loading.
            CircularProgressIndicator(Modifier.size(18.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(text)
    }
}

/**
 * The outlined secondary button. Setting destructive switches both the text and the border from
 * the primary colour to the error colour.
 */
@Composable
fun PaletaGhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    destructive: Boolean = false,
) {
    val color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    // The border reuses the text colour, at alpha 0.7 when enabled and a fainter 0.3 when
    // disabled.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color),
        border = BorderStroke(1.dp, color.copy(alpha = if (enabled) 0.7f else 0.3f)),
    ) {
        Text(text)
    }
}

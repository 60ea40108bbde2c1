/*
 * Outlined text field colours that mark focus with brand violet on the border, label and cursor.
 * Unfocused fields keep the theme outline, and all other colours stay at the library defaults.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import ru.ixreto.paleta.ui.theme.BrandViolet

@Composable
fun paletaTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = BrandViolet,
    focusedLabelColor = BrandViolet,
    cursorColor = BrandViolet,
    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
)

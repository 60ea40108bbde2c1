/*
 * Provides the list screen's filter controls and a shared chip style. Each control shows the
 * current value of a MutableState owned by its caller and writes the user's choice straight back
 * into it, so what the choice does is up to the caller. The sort and format rows store enum names
 * as strings rather than enum values. The offline banner is a fixed message on the error container
 * colours.
 */
package ru.ixreto.paleta.ui.palettes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.ui.components.ExportFormatLabel
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

/**
 * A static banner with no action; whether it appears is up to the caller.
 */
@Composable
internal fun OfflineBanner() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Text(stringResource(R.string.offline_banner), modifier = Modifier.padding(12.dp))
    }
}

@Composable
internal fun PaletteSearchField(query: MutableState<String>) {
    // Each keystroke goes into query unchanged; trimming and case folding happen in
    // filterAndSortPalettes.
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        label = { Text(stringResource(R.string.search_palettes)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors = paletaTextFieldColors(),
    )
}

/** Null is "any count" (color_count_any); otherwise only palettes with exactly that many colours show. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PaletteColorCountFilter(colorCountFilter: MutableState<Int?>) {
    // Whether the menu is open is local and not saved.
    var expanded by remember { mutableStateOf(false) }
    val anyLabel = stringResource(R.string.color_count_any)
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only with a no-op onValueChange, so its value changes only through the
        // menu items; it serves as the menu's non-editable anchor.
        OutlinedTextField(
            value = colorCountFilter.value?.toString() ?: anyLabel,
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(R.string.filter_exact_colors)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = paletaTextFieldColors(),
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        // The entries are the any option followed by 3 through 15, fourteen in all, so no other
        // count can be chosen here. Picking one closes the menu and writes the count.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            (listOf(null) + (3..15)).forEach { count ->
                DropdownMenuItem(
                    text = { Text(count?.toString() ?: anyLabel) },
                    onClick = {
                        expanded = false
                        colorCountFilter.value = count
                    },
                )
            }
        }
    }
}

/** sortMode holds a PaletteSortMode name. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PaletteSortFilter(sortMode: MutableState<String>) {
    // Chips wrap onto further lines when the row runs out of width.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The when must cover every PaletteSortMode entry, so a new mode does not compile until it
        // gets a label here.
        PaletteSortMode.entries.forEach { mode ->
            val label = when (mode) {
                PaletteSortMode.NEWEST -> R.string.sort_newest
                PaletteSortMode.OLDEST -> R.string.sort_oldest
                PaletteSortMode.NAME_ASC -> R.string.sort_name
                PaletteSortMode.NAME_DESC -> R.string.sort_name_desc
                PaletteSortMode.COLORS_ASC -> R.string.sort_colors_asc
                PaletteSortMode.COLORS_DESC -> R.string.sort_colors_desc
            }
            // A chip counts as selected when the stored string equals the entry's name.
            FilterChip(
                selected = sortMode.value == mode.name,
                onClick = { sortMode.value = mode.name },
                label = { Text(stringResource(label)) },
                shape = RoundedCornerShape(50),
                colors = chipColors(),
            )
        }
    }
}

/** selectedFormat holds a PaletteExportFormat name: the format the cards' export buttons write. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PaletteFormatFilter(selectedFormat: MutableState<String>) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One chip per export format, in declaration order; the labels come from
        // ExportFormatLabel.
        PaletteExportFormat.entries.forEach { format ->
            FilterChip(
                selected = selectedFormat.value == format.name,
                onClick = { selectedFormat.value = format.name },
                label = { ExportFormatLabel(format) },
                shape = RoundedCornerShape(50),
                colors = chipColors(),
            )
        }
    }
}

/**
 * Shared by the sort and format chips: a selected chip gets the primary colour at 15% alpha behind
 * a primary-coloured label.
 */
@Composable
private fun chipColors() = FilterChipDefaults.filterChipColors(
    selectedContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
    selectedLabelColor = MaterialTheme.colorScheme.primary,
)

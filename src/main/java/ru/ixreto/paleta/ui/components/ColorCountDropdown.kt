/*
 * Read-only dropdown field that shows a colour count and lets the user pick a new one from a fixed
 * menu. The field shows the current value or nothing, and choosing an item closes the menu before
 * reporting the count.
 */
package ru.ixreto.paleta.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A colour count from 3 to 15; an empty field when [value] is null. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColorCountDropdown(label: String, value: Int?, onValueChange: (Int?) -> Unit, modifier: Modifier = Modifier) {
    // Plain remember, so an open menu is closed again after rotation.
    var expanded by remember { mutableStateOf(false) }
    // Tapping the anchor field toggles expanded through onExpandedChange.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // readOnly is set and onValueChange is a no-op, so typing cannot change the value. Only
        // the menu items call the outer onValueChange, and never with null.
        OutlinedTextField(
            value = value?.toString().orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = paletaTextFieldColors(),
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        // The range 3..15 is inclusive, which gives 13 items.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            (3..15).forEach { count ->
                DropdownMenuItem(
                    text = { Text(count.toString()) },
                    onClick = {
                        expanded = false
                        onValueChange(count)
                    },
                )
            }
        }
    }
}

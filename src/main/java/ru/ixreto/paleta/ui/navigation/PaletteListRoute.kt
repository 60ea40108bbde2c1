/*
 * Connects the palette list screen to the view model and the navigation controller. It reads the
 * current palette state and wraps the model's refresh, delete and export calls as callbacks. It
 * also wraps navigation to the editor, the two generation screens and settings. Each callback is
 * remembered against the object it calls, so the screen gets stable lambdas across recompositions.
 * The logged-in flag is read again from the auth state on every recomposition.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.palettes.PaletteListScreen
import ru.ixreto.paleta.ui.palettes.PaletteUiState
import ru.ixreto.paleta.ui.palettes.PaletteViewModel

@Composable
fun AnimatedContentScope.PaletteListRoute(
    backStackEntry: NavBackStackEntry,
    model: PaletteViewModel,
    controller: NavHostController,
    paletteState: State<PaletteUiState>,
    authState: State<AuthUiState>
) {
        val state = paletteState.value
        val onRefresh = remember(model) { { model.refresh() } }
        // Creating passes "new" to Routes.paletteEditor where editing passes the numeric id as a
        // string, so id 42 becomes "42".
        val onCreate = remember(controller) { { controller.navigate(Routes.paletteEditor("new")) } }
        val onGenerateRandom = remember(controller) { { controller.navigate("generate/random") } }
        val onGenerateImage = remember(controller) { { controller.navigate("generate/image") } }
        val onEdit = remember(controller) { { id: Long -> controller.navigate(Routes.paletteEditor(id.toString())) } }
        val onDelete = remember(model) { { id: Long -> model.deletePalette(id) } }
        val onSettings = remember(controller) { { controller.navigate("settings") } }
        val isLoggedIn = authState.value.user != null
        // Only the palette's name and colors reach the model, and the export result or error
        // message comes back through the screen's callbacks.
        val onExport = remember(model) {
            { palette: Palette, format: String, onSuccess: (PaletteExportFile) -> Unit, onError: (String) -> Unit ->
                model.exportPalette(palette.name, palette.colors, format, onSuccess, onError)
            }
        }
        PaletteListScreen(
            state = state,
            onRefresh = onRefresh,
            onCreate = onCreate,
            onGenerateRandom = onGenerateRandom,
            onGenerateImage = onGenerateImage,
            onEdit = onEdit,
            onDelete = onDelete,
            onSettings = onSettings,
            isLoggedIn = isLoggedIn,
            onExport = onExport,
            onInfoShown = model::clearInfoMessage,
        )
}

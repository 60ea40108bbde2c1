/*
 * Connects the palette editor route to its screen: it reads the paletteId argument, passes the
 * shared view model, and pops the back stack on back.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.palettes.PaletteEditorScreen
import ru.ixreto.paleta.ui.palettes.PaletteViewModel

internal class PaletteEditorRouteContent(
    private val paletteViewModel: PaletteViewModel,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
) {
    /**
     * isAuthenticated comes from authState's user being non-null and is read during composition. A
     * sign-in or sign-out while the editor is open therefore recomposes the screen with the new
     * value.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // "new" (or any id that is not a number) opens the editor in create mode.
        PaletteEditorScreen(
            paletteId = backStackEntry.arguments?.getString("paletteId")?.toLongOrNull(),
            paletteViewModel = paletteViewModel,
            onBack = { navController.popBackStack() },
            isAuthenticated = authState.value.user != null,
        )
    }
}

/*
 * Shows the palette generation screen in image mode. It passes a back action that pops the
 * navigation stack, and a logged-in flag that is true when the auth state holds a user.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.palettes.PaletteGenerateScreen
import ru.ixreto.paleta.ui.palettes.PaletteGenerateScreenMode
import ru.ixreto.paleta.ui.palettes.PaletteViewModel

@Composable
fun AnimatedContentScope.PaletteGenerateImageRoute(
    backStackEntry: NavBackStackEntry,
    model: PaletteViewModel,
    controller: NavHostController,
    authState: State<AuthUiState>
) {
        val mode = PaletteGenerateScreenMode.IMAGE
        // Remembered per controller, so the same lambda instance is passed across recompositions
        // unless the controller changes.
        val onBack: () -> Unit = remember(controller) { { controller.popBackStack() } }
        PaletteGenerateScreen(
            model = model,
            mode = mode,
            onBack = onBack,
            isLoggedIn = authState.value.user != null
        )
}

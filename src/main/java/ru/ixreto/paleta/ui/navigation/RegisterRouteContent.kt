/*
 * Binds the registration screen to the auth view model. It passes the current auth state, forwards
 * registration to register, and clears both the error and the info message when the screen asks.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.auth.RegisterScreen

internal class RegisterRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        RegisterScreen(
            uiState = authState.value,
            onRegisterClicked = remember(authViewModel) { authViewModel::register },
            onBackToLoginClicked = remember(navController) { {
                // Pushes the login route as a new back-stack entry rather than popping back to an
                // earlier one.
                navController.navigate("login")
            } },
            onClearErrorRequested = remember(authViewModel) { {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            } },
        )
    }
}

/*
 * Binds the login screen to the auth view model and to navigation. The class holds the controller,
 * the view model, the guest flag and the auth state. Its composable invoke wires each screen
 * callback to a view model call or a route change. The screen reads authState.value, so it
 * recomposes whenever the auth state changes.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.auth.LoginScreen

internal class LoginRouteContent(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel,
    private val isGuest: MutableState<Boolean>,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        LoginScreen(
            uiState = authState.value,
            onLoginClicked = authViewModel::login,
            onRegisterClicked = { navController.navigate("register") },
            onForgotPasswordClicked = { navController.navigate("forgot_password") },
            onContinueAsGuestClicked = {
                // The route guard lets a guest stay on login, so the move to palettes is explicit.
                isGuest.value = true
                navController.navigate("palettes") {
                    // Removing login from the back stack means pressing back on palettes does not
                    // return to the login screen.
                    popUpTo("login") { inclusive = true }
                }
            },
            onClearErrorRequested = {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            },
        )
    }
}

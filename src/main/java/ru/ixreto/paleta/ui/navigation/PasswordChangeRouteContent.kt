/*
 * Connects the password change route to its screen. The screen gets the current auth state, code
 * requests and password changes go straight to AuthViewModel methods, and back pops the stack.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.settings.PasswordChangeScreen

internal class PasswordChangeRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        PasswordChangeScreen(
            authState = authState.value,
            onSendCode = authViewModel::sendPasswordChangeCode,
            onChangePassword = authViewModel::changePassword,
            onBack = { navController.popBackStack() },
            onClearMessages = {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            },
        )
    }
}

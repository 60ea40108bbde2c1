/*
 * Binds the reset-password screen to the auth view model. The email field starts from the shared
 * resetEmailPrefill state, which the forgot-password route writes just before it navigates here.
 * Submission passes all four fields to resetPassword along with a success callback that returns to
 * login, and going back pops a single entry.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.auth.ResetPasswordScreen

internal class ResetPasswordRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
    private val resetEmailPrefill: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ResetPasswordScreen(
            uiState = authState.value,
            prefilledEmail = resetEmailPrefill.value,
            onResetPasswordClicked = remember(authViewModel, navController) { { email, code, newPassword, confirmPassword ->
                resetPasswordAndNavigate(authViewModel, navController, email, code, newPassword, confirmPassword)
            } },
            onBackToForgotPasswordClicked = remember(navController) { {
                navController.popBackStack()
            } },
            onClearErrorRequested = remember(authViewModel) { {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            } },
        )
    }
    /**
     * Navigation happens only if resetPassword invokes onSuccess; otherwise the screen stays where
     * it is.
     */
    private fun resetPasswordAndNavigate(
        authViewModel: AuthViewModel,
        navController: NavHostController,
        email: String,
        code: String,
        newPassword: String,
        confirmPassword: String,
    ) {
        authViewModel.resetPassword(
            email = email,
            code = code,
            newPassword = newPassword,
            confirmPassword = confirmPassword,
            onSuccess = {
                navController.navigate("login") {
                    // Entries above the existing login entry are removed and login itself is kept.
                    // For example, with login, the forgot-password screen and reset_password on
                    // the stack, the upper two are popped, and launchSingleTop reuses the login
                    // entry instead of adding a copy.
                    popUpTo("login") { inclusive = false }
                    launchSingleTop = true
                }
            },
        )
    }
}

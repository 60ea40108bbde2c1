/*
 * Binds the forgot-password screen to the auth view model and the navigation controller. Each
 * composition passes the current auth state, and the entered email goes to
 * requestPasswordResetCode. Once an email is ready for reset, it is stored in the shared
 * resetEmailPrefill state and the reset_password route is opened, which reads it back as its
 * prefilled email.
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
import ru.ixreto.paleta.ui.auth.ForgotPasswordScreen

internal class ForgotPasswordRouteContent(
    private val authViewModel: AuthViewModel,
    private val resetEmailPrefill: MutableState<String>,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ForgotPasswordScreen(
            uiState = authState.value,
            onContinueClicked = remember(authViewModel) { { email: String ->
                authViewModel.requestPasswordResetCode(email)
            } },
            onEmailReadyForReset = remember(resetEmailPrefill, navController) { { email ->
                onResetEmailSubmitted(navController, resetEmailPrefill, email)
            } },
            onBackToLoginClicked = remember(navController) { {
                navController.popBackStack()
            } },
            onClearErrorRequested = remember(authViewModel) { {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            } },
        )
    }
    private fun onResetEmailSubmitted(
        navController: NavHostController,
        resetEmailPrefill: MutableState<String>,
        email: String,
    ) {
        // The email is written before navigating so the reset screen already sees it on its first
        // composition.
        resetEmailPrefill.value = email
        navController.navigate("reset_password")
    }
}

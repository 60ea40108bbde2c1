/*
 * Wires the profile-edit navigation destination to ProfileEditScreen. It reads the current
 * AuthUiState and routes the screen's save and clear-errors callbacks to AuthViewModel and its
 * back callback to the NavHostController. The class is built once with its dependencies and then
 * invoked as a composable for the destination; animatedScope and backStackEntry are not read here.
 */
package ru.ixreto.paleta.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.settings.ProfileEditScreen

internal class ProfileEditRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Delegating with `by` reads authState.value inside this composable, so each new
        // AuthUiState recomposes the screen with fresh values.
        val state by authState
        ProfileEditScreen(
            authState = state,
            onSave = { username, email, currentPassword ->
                authViewModel.updateProfile(username, email, currentPassword)
            },
            onBack = { navController.popBackStack() },
            onClearErrors = {
                authViewModel.clearError()
                authViewModel.clearInfoMessage()
            },
        )
    }
}

/*
 * Wires the settings destination to SettingsScreen, passing auth, language and theme state down
 * and turning each screen callback into a navigation call, an AuthViewModel call or a language
 * switch. Language and guest flags are MutableState objects shared with the caller, so writes made
 * here are seen wherever those states are read. A language switch is guarded by isApplyingLanguage
 * and then handed to LanguageApplyBlock on the supplied coroutine scope.
 */
package ru.ixreto.paleta.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.settings.SettingsScreen

/**
 * currentTheme is a plain value captured at construction, unlike the MutableState fields, so the
 * screen shows a newer theme only when a new instance is created.
 */
internal class SettingsRouteContent(
    private val currentTheme: Boolean?,
    private val onChangeTheme: (Boolean?) -> Unit,
    private val currentLanguageTag: MutableState<String>,
    private val isApplyingLanguage: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val context: Context,
    private val navController: NavHostController,
    private val isGuest: MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val authState: State<AuthUiState>,
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val state by authState
        SettingsScreen(
            authState = state,
            currentLanguageTag = currentLanguageTag.value,
            isApplyingLanguage = isApplyingLanguage.value,
            currentTheme = currentTheme,
            onChangeTheme = onChangeTheme,
            onChangeLanguage = { languageTag ->
                // Any tag other than "en" falls back to "ru"
                val safeTag = if (languageTag == "en") "en" else "ru"
                if (safeTag != currentLanguageTag.value && !isApplyingLanguage.value) {
                    // The busy flag and the new tag are set before launching, so a repeated tap is
                    // ignored: with current "ru", picking "de" maps to "ru" and does nothing,
                    // while "en" proceeds and blocks further switches.
                    isApplyingLanguage.value = true
                    currentLanguageTag.value = safeTag
                    // Nothing in this class resets isApplyingLanguage, so later switches stay
                    // blocked until other code sets it back to false.
                    scope.launch(block = LanguageApplyBlock(container, safeTag, context, isApplyingLanguage))
                }
            },
            onProfileEdit = { navController.navigate("profile_edit") },
            onPasswordChange = { navController.navigate("password_change") },
            onFaq = { navController.navigate("faq") },
            onLogin = { navController.navigate("login") },
            onRegister = { navController.navigate("register") },
            onLogout = {
                isGuest.value = false
                authViewModel.logout()
            },
            onBack = { navController.popBackStack() },
        )
    }
}

/*
 * Builds the app's root UI: it wires the auth and palette view models into one navigation graph
 * and keeps guest mode and language choice in saveable state. On first launch it reads the stored
 * language tag and applies it as the app locale. Chained effects then set up guest mode from the
 * session check and offline status, pass that mode to the palette model, and redirect away from
 * any route the current auth state may not use. Until the session check finishes, only a gradient
 * background is shown. Route builders get the shared state holders, so every screen reads and
 * writes the same auth, guest and reset-email values.
 */
package ru.ixreto.paleta.ui.navigation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.ui.auth.AuthViewModel
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.palettes.PaletteViewModel
import ru.ixreto.paleta.ui.settings.FaqScreen

@Composable
fun PaletaApp(
    container: AppContainer,
    currentTheme: Boolean?,
    onChangeTheme: (Boolean?) -> Unit,
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Both models are created outside the NavHost with factories built from the container, so
    // every route shares the same two instances.
    val authViewModel = viewModel<AuthViewModel>(factory = AuthViewModel.factory(container))
    val paletteViewModel = viewModel<PaletteViewModel>(factory = PaletteViewModel.factory(container))
    val authState = authViewModel.uiState.collectAsStateWithLifecycle()
    val paletteState = paletteViewModel.uiState.collectAsStateWithLifecycle()

    // These holders use rememberSaveable so they survive activity recreation, such as the
    // recreation a locale change can cause.
    val resetEmailPrefill = rememberSaveable { mutableStateOf("") }
    val currentLanguageTag = rememberSaveable { mutableStateOf("ru") }
    val isApplyingLanguage = rememberSaveable { mutableStateOf(false) }
    val isGuest = rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        val stored = container.localeStore.readLanguageTag()
        // Only "ru" and "en" are accepted, and anything else, including a missing tag, falls back
        // to "ru"; a stored "de" gives "ru".
        currentLanguageTag.value = stored?.takeIf { it == "ru" || it == "en" } ?: "ru"
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(currentLanguageTag.value),
        )
    }

    // Reset guest once the user authenticates.
    LaunchedEffect(authState.value.user?.id) {
        // The key is the user id, so this also runs when the id becomes null, but it only ever
        // clears the guest flag.
        if (authState.value.user != null) isGuest.value = false
    }

    // If the startup session check confirms no user while offline,
    // fall back to guest mode so the UI is usable.
    LaunchedEffect(authState.value.isCheckingSession, authState.value.user?.id, paletteState.value.isOffline) {
        // This effect only switches guest mode on; the last check skips the write when guest mode
        // is already active.
        if (!authState.value.isCheckingSession && authState.value.user == null && paletteState.value.isOffline && !isGuest.value) {
            isGuest.value = true
        }
    }

    // Pass guest state into PaletteViewModel.
    LaunchedEffect(isGuest.value, authState.value.user?.id) {
        // The second argument tells the model whether a real user is signed in, so it can tell a
        // guest from an account holder.
        paletteViewModel.setGuestMode(isGuest.value, authState.value.user != null)
    }

    // Protect routes: if the current route becomes unreachable, redirect.
    LaunchedEffect(authState.value.isCheckingSession, authState.value.user?.id, isGuest.value) {
        // No redirect happens while the session is unknown, so a user with a valid session is not
        // sent to login during startup.
        if (authState.value.isCheckingSession) return@LaunchedEffect
        val signedIn = authState.value.user != null
        // The route here is the destination pattern, so the editor shows up as
        // "palette_editor/{paletteId}" rather than with its real id.
        val current = navController.currentBackStackEntry?.destination?.route
        val target = when {
            signedIn -> {
                // Already logged-in: if we're on auth routes, go home.
                when (current) {
                    // A signed-in user on "register" is sent to "palettes", and so is one with no
                    // current route yet.
                    null, "login", "register", "forgot_password", "reset_password" -> "palettes"
                    else -> null
                }
            }
            isGuest.value -> {
                // Guest may stay on auth and guest routes; account-only routes lead to settings.
                when (current) {
                    // Guests start at palettes; "profile_edit" sends them to settings; any route
                    // not in either set falls through to palettes.
                    null -> "palettes"
                    "login", "register", "forgot_password", "reset_password" -> null
                    in LOGIN_ONLY_ROUTES -> "settings"
                    in GUEST_ALLOWED_ROUTES -> null
                    else -> "palettes"
                }
            }
            else -> {
                // A signed-out non-guest stays on the four auth routes, and every other route,
                // including null, leads to login.
                when (current) {
                    "login", "register", "forgot_password", "reset_password" -> null
                    else -> "login"
                }
            }
        }
        if (target != null) {
            // Single-top stops a second copy of the target from being stacked when the target is
            // already on top.
            navController.navigate(target) {
                launchSingleTop = true
                restoreState = false
            }
        }
    }

    // Returning early keeps the NavHost out of composition until the session is known, so the
    // start destination below is chosen from the settled auth state.
    if (authState.value.isCheckingSession) {
        PaletaGradientBackground(modifier = Modifier.fillMaxSize()) { }
        return
    }

    // The NavHost takes its start destination when the graph is first built; later auth changes
    // are handled by the redirect effect.
    val startDestination = if (authState.value.user == null && !isGuest.value) "login" else "palettes"

    NavHost(
        navController = navController,
        startDestination = startDestination,
    ) {
        // Each route builder returns composable content, which is called with this destination's
        // animation scope and back stack entry.
        composable("login") {
            LoginRouteContent(
                navController = navController,
                authViewModel = authViewModel,
                isGuest = isGuest,
                authState = authState,
            )(this, it)
        }
        composable("register") {
            RegisterRouteContent(
                authViewModel = authViewModel,
                navController = navController,
                authState = authState,
            )(this, it)
        }
        composable("forgot_password") {
            ForgotPasswordRouteContent(
                authViewModel = authViewModel,
                resetEmailPrefill = resetEmailPrefill,
                navController = navController,
                authState = authState,
            )(this, it)
        }
        composable("reset_password") {
            ResetPasswordRouteContent(
                authViewModel = authViewModel,
                navController = navController,
                authState = authState,
                resetEmailPrefill = resetEmailPrefill,
            )(this, it)
        }
        composable("palettes") {
            PaletteListRoute(
                backStackEntry = it,
                model = paletteViewModel,
                controller = navController,
                paletteState = paletteState,
                authState = authState,
            )
        }
        composable("generate/random") {
            PaletteGenerateRandomRoute(
                backStackEntry = it,
                model = paletteViewModel,
                controller = navController,
                authState = authState,
            )
        }
        composable("generate/image") {
            PaletteGenerateImageRoute(
                backStackEntry = it,
                model = paletteViewModel,
                controller = navController,
                authState = authState,
            )
        }
        composable("settings") {
            SettingsRouteContent(
                currentTheme = currentTheme,
                onChangeTheme = onChangeTheme,
                currentLanguageTag = currentLanguageTag,
                isApplyingLanguage = isApplyingLanguage,
                scope = coroutineScope,
                container = container,
                context = context,
                navController = navController,
                isGuest = isGuest,
                authViewModel = authViewModel,
                authState = authState,
            )(this, it)
        }
        composable("profile_edit") {
            ProfileEditRouteContent(
                authViewModel = authViewModel,
                navController = navController,
                authState = authState,
            )(this, it)
        }
        composable("password_change") {
            PasswordChangeRouteContent(
                authViewModel = authViewModel,
                navController = navController,
                authState = authState,
            )(this, it)
        }
        composable("faq") {
            // The FAQ has no state of its own and only pops back when closed.
            FaqScreen(onBack = { navController.popBackStack() })
        }
        composable(
            route = "palette_editor/{paletteId}",
            arguments = listOf(navArgument("paletteId") { type = NavType.StringType }),
        ) {
            PaletteEditorRouteContent(paletteViewModel, navController, authState)(this, it)
        }
    }
}

/**
 * These entries must match destination route patterns exactly; the editor entry keeps its
 * placeholder for that reason.
 */
private val GUEST_ALLOWED_ROUTES = setOf(
    "palettes",
    "generate/random",
    "generate/image",
    "settings",
    "faq",
    "palette_editor/{paletteId}",
)
/**
 * Guests who reach these account-only routes are sent to settings rather than palettes.
 */
private val LOGIN_ONLY_ROUTES = setOf("profile_edit", "password_change")

private fun NavHostController.requireLogin() {
    // Single-top avoids stacking a second login screen if login is already on top.
    navigate("login") { launchSingleTop = true }
}


/**
 * Unwraps ContextWrapper layers through baseContext until it finds an Activity, and returns null
 * if the chain ends at a context that is not a wrapper.
 */
internal fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

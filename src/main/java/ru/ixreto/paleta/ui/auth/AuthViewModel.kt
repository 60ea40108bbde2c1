/*
 * Drives the auth and account screens through one StateFlow of AuthUiState. At creation it
 * restores the session, keeping the cached user when the device is offline. Each action first
 * validates its fields locally and shows a localised error without any request when a check fails.
 * Otherwise it goes through request, which sets isLoading, runs the repository call and folds the
 * result into the state. Messages are resolved to strings here, so the state holds ready-to-show
 * text.
 */
package ru.ixreto.paleta.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.data.repository.AuthRepository

class AuthViewModel(
    private val authRepository: AuthRepository,
    private val context: Context,
) : ViewModel() {
    /**
     * Every change goes through update, so coroutines finishing at the same time do not overwrite
     * each other's fields.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Offline at start: the stored user stays signed in.
            val user = authRepository.restoreSession().getOrElse {
                // Only an IOException falls back to the stored user; any other failure, such as
                // ApiException with code 500, leaves the user signed out.
                if (it is IOException) authRepository.cachedUser() else null
            }
            // isCheckingSession turns false only here, after the check, whether or not a user was
            // found.
            _uiState.update { it.copy(isCheckingSession = false, user = user) }
        }
    }

    fun login(login: String, password: String) {
        // Only a blank check is made here: login may be a username or an email. Login is trimmed
        // before sending, but the password is sent as typed.
        if (login.isBlank() || password.isBlank()) return showError(R.string.auth_fill_login_password)
        // login and register alone pass a separate no-connection message; the other actions show
        // their general error when offline.
        request({ authRepository.login(login.trim(), password) }, R.string.auth_error_login, R.string.auth_error_no_internet) { state, user ->
            state.copy(user = user)
        }
    }

    fun register(username: String, email: String, password: String, confirmPassword: String) {
        val error = when {
            // The order of checks decides which single error is shown: blank fields first, then
            // username, email, password length and match. "ab" with a bad email reports the
            // invalid username.
            listOf(username, email, password, confirmPassword).any { it.isBlank() } -> R.string.auth_fill_all_fields
            !AuthValidation.isValidUsername(username.trim()) -> R.string.auth_invalid_username
            !AuthValidation.isValidEmail(email.trim()) -> R.string.auth_invalid_email
            // The password is not trimmed, so spaces count toward its 6..16 length.
            !AuthValidation.isValidPassword(password) -> R.string.auth_invalid_password
            password != confirmPassword -> R.string.auth_passwords_not_match
            else -> null
        }
        if (error != null) return showError(error)
        request({ authRepository.register(username.trim(), email.trim(), password) }, R.string.auth_error_register, R.string.auth_error_no_internet) { state, user ->
            state.copy(user = user)
        }
    }

    fun requestPasswordResetCode(email: String) {
        val error = when {
            email.isBlank() -> R.string.auth_enter_email
            !AuthValidation.isValidEmail(email.trim()) -> R.string.auth_invalid_email
            else -> null
        }
        if (error != null) return showError(error)
        // The same info message is set on any successful answer, whatever the server did with the
        // address.
        request({ authRepository.sendResetCode(email.trim()) }, R.string.auth_error_send_code) { state, _ ->
            state.copy(infoMessage = text(R.string.auth_reset_code_sent_if_exists))
        }
    }

    /**
     * onSuccess runs only after the state update on success, for example to leave the reset
     * screen.
     */
    fun resetPassword(email: String, code: String, newPassword: String, confirmPassword: String, onSuccess: () -> Unit) {
        val error = when {
            listOf(email, code, newPassword, confirmPassword).any { it.isBlank() } -> R.string.auth_fill_all_fields
            !AuthValidation.isValidEmail(email.trim()) -> R.string.auth_invalid_email
            else -> passwordError(newPassword, confirmPassword)
        }
        if (error != null) return showError(error)
        request(
            { authRepository.resetPassword(email.trim(), code.trim(), newPassword, confirmPassword) },
            R.string.auth_error_update_password,
            onSuccess = onSuccess,
        ) { state, _ ->
            state.copy(infoMessage = text(R.string.auth_password_updated_login_again))
        }
    }

    /**
     * currentPassword is only checked for being blank; the server decides whether it is right.
     */
    fun updateProfile(username: String, email: String, currentPassword: String) {
        val error = when {
            listOf(username, email, currentPassword).any { it.isBlank() } -> R.string.auth_fill_all_fields
            !AuthValidation.isValidUsername(username.trim()) -> R.string.auth_invalid_username
            !AuthValidation.isValidEmail(email.trim()) -> R.string.auth_invalid_email
            else -> null
        }
        if (error != null) return showError(error)
        request({ authRepository.updateProfile(username.trim(), email.trim(), currentPassword) }, R.string.auth_error_update_profile) { state, user ->
            state.copy(user = user, infoMessage = text(R.string.auth_profile_updated))
        }
    }

    /**
     * No fields to check, so the request goes straight out.
     */
    fun sendPasswordChangeCode() {
        request({ authRepository.sendPasswordChangeCode() }, R.string.auth_error_send_code) { state, _ ->
            state.copy(infoMessage = text(R.string.auth_profile_password_code_sent))
        }
    }

    /**
     * The code is checked only for being blank and is trimmed before sending; the passwords go
     * through passwordError.
     */
    fun changePassword(code: String, newPassword: String, confirmPassword: String) {
        val error = if (listOf(code, newPassword, confirmPassword).any { it.isBlank() }) {
            R.string.auth_fill_all_fields
        } else {
            passwordError(newPassword, confirmPassword)
        }
        if (error != null) return showError(error)
        request({ authRepository.changePassword(code.trim(), newPassword, confirmPassword) }, R.string.auth_error_change_password) { state, _ ->
            state.copy(infoMessage = text(R.string.auth_password_changed))
        }
    }

    /**
     * Does not go through request, so isLoading never turns on; any open error or info message is
     * dropped.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _uiState.update { it.copy(user = null, isLoading = false, error = null, infoMessage = null) }
        }
    }

    /**
     * The UI calls this and clearInfoMessage after it has shown the message, so it is not shown
     * again.
     */
    fun clearError() = _uiState.update { it.copy(error = null) }

    fun clearInfoMessage() = _uiState.update { it.copy(infoMessage = null) }

    /**
     * Length is checked before matching: "abc" with a different confirmation reports the invalid
     * password.
     */
    private fun passwordError(newPassword: String, confirmPassword: String): Int? = when {
        !AuthValidation.isValidPassword(newPassword) -> R.string.auth_invalid_password
        newPassword != confirmPassword -> R.string.auth_passwords_not_match
        else -> null
    }

    /**
     * The context is container.context, the Application, so keeping it in the ViewModel holds no
     * Activity.
     */
    private fun text(resId: Int): String = context.getString(resId)

    /**
     * Clears infoMessage so only one message is visible; isLoading is left as it is.
     */
    private fun showError(resId: Int) = _uiState.update { it.copy(error = text(resId), infoMessage = null) }

    /** Runs [call] with isLoading set; a failure shows [errorRes], or [ioErrorRes] when there is no connection. */
    private fun <T> request(
        call: suspend () -> Result<T>,
        errorRes: Int,
        ioErrorRes: Int = errorRes,
        onSuccess: () -> Unit = {},
        reduce: (AuthUiState, T) -> AuthUiState,
    ) {
        // Set before the coroutine starts, so the UI shows loading at once and earlier messages
        // disappear.
        _uiState.update { it.copy(isLoading = true, error = null, infoMessage = null) }
        viewModelScope.launch {
            // reduce receives the state with isLoading already false, and onSuccess runs after the
            // state has been updated.
            call().fold(
                onSuccess = { value ->
                    _uiState.update { reduce(it.copy(isLoading = false), value) }
                    onSuccess()
                },
                onFailure = { e ->
                    val resId = if (e is IOException) ioErrorRes else errorRes
                    _uiState.update { it.copy(isLoading = false, error = text(resId)) }
                },
            )
        }
    }

    companion object {
        /**
         * The factory takes the repository and the Application context from the process-wide
         * container.
         */
        fun factory(container: AppContainer): ViewModelProvider.Factory = viewModelFactory {
            initializer { AuthViewModel(container.authRepository, container.context) }
        }
    }
}

/** Field rules checked before any request. */
internal object AuthValidation {
    /**
     * matches needs the whole string to fit: 3 to 32 Latin letters, digits or underscores.
     */
    private val usernameRegex = Regex("[A-Za-z0-9_]{3,32}")
    private val emailRegex = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    fun isValidUsername(username: String): Boolean = usernameRegex.matches(username)

    fun isValidEmail(email: String): Boolean = emailRegex.matches(email)

    /**
     * Only the length counts, in UTF-16 chars; there are no rules about which characters are used.
     */
    fun isValidPassword(password: String): Boolean = password.length in 6..16
}

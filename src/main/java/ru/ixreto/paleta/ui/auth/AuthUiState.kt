/*
 * Auth screen state; isCheckingSession stays true until AuthViewModel's startup session check
 * ends.
 */
package ru.ixreto.paleta.ui.auth

import ru.ixreto.paleta.domain.model.User

data class AuthUiState(
    val isCheckingSession: Boolean = true,
    val user: User? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val infoMessage: String? = null,
)

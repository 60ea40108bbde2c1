/*
 * Serializable request body with a code, a new password and its confirmation; snake_case names are
 * the JSON keys.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequestDto(
    val code: String,
    val new_password: String,
    val confirm_password: String,
)

/*
 * Serializable body for resetting a password; snake_case property names are used unchanged as JSON
 * keys.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequestDto(
    val email: String,
    val code: String,
    val new_password: String,
    val confirm_password: String
)

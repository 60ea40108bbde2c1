package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Asks for a reset code to be mailed to this address.
 */
@Serializable
data class ForgotPasswordRequestDto(
    val email: String,
)

package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * login is a username or an email.
 */
@Serializable
data class LoginRequestDto(
    val login: String,
    val password: String,
)

/*
 * Serializable pair of access and refresh tokens, with JSON keys matching the snake_case property
 * names.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TokensDto(
    val access_token: String,
    val refresh_token: String,
)

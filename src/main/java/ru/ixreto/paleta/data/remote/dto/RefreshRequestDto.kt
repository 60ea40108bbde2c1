/*
 * Serializable request body carrying a refresh token under the snake_case field name
 * refresh_token.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequestDto(
    val refresh_token: String
)

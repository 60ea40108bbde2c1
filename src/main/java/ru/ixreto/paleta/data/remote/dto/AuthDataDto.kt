/*
 * Serializable pairing of a UserDto with its TokensDto under JSON keys user and tokens.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthDataDto(
    val user: UserDto,
    val tokens: TokensDto,
)

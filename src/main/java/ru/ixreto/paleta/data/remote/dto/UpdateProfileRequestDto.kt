/*
 * Serializable record of a username, email and current_password; kotlinx uses property names as
 * serialized keys, so current_password keeps its snake_case.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequestDto(
    val username: String,
    val email: String,
    val current_password: String,
)

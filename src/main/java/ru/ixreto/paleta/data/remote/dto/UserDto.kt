/*
 * Serializable user record with a Long id, a username and an email; no field has a default, so
 * decoding needs all three.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Long,
    val username: String,
    val email: String,
)

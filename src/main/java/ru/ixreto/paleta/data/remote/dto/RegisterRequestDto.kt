/*
 * Serializable registration request body with credentials, where device_name defaults to Android
 * when omitted.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequestDto(
    val username: String,
    val email: String,
    val password: String,
    val device_name: String = "Android"
)

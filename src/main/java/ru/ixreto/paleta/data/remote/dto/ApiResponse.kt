package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The envelope every answer of the API comes in; data holds the *DataDto or the plain DTO.
 */
@Serializable
data class ApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val message: String? = null,
)

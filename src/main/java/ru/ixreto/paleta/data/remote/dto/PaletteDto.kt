package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; created_at stays an ISO-8601 string.
 */
@Serializable
data class PaletteDto(
    val id: Long,
    val name: String,
    val colors: List<String>,
    val created_at: String,
)

/*
 * Serializable list of palette DTOs with total, limit and offset values.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaletteListDataDto(
    val items: List<PaletteDto>,
    val total: Int,
    val limit: Int,
    val offset: Int
)

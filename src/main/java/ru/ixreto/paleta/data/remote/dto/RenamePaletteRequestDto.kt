/*
 * Serializable request body whose only field is the palette's new name.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RenamePaletteRequestDto(
    val name: String
)

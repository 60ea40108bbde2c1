/*
 * Serializable body for creating a named palette from color strings; lang defaults to "ru", and
 * kotlinx.serialization leaves that default out of the output unless encodeDefaults is enabled.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePaletteRequestDto(
    val name: String,
    val colors: List<String>,
    val lang: String = "ru",
)

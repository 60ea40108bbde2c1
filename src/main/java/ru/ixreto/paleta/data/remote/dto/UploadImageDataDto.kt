/*
 * Serializable record pairing a filename with a palette held as an ordered list of strings.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadImageDataDto(
    val filename: String,
    val palette: List<String>,
)

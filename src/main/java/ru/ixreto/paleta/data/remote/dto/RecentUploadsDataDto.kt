/*
 * Serializable payload pairing a list of recent uploads with an integer day count.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecentUploadsDataDto(
    val items: List<RecentUploadDto>,
    val days: Int
)

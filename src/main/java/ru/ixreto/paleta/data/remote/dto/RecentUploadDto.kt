/*
 * Serializable upload record whose created_at stays an unparsed string.
 */
package ru.ixreto.paleta.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecentUploadDto(
    val id: Long,
    val filename: String,
    val created_at: String,
    val url: String
)

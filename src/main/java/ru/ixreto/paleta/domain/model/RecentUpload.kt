package ru.ixreto.paleta.domain.model

/**
 * An image uploaded lately; url may be relative to the API base URL.
 */
data class RecentUpload(val id: Long, val filename: String, val createdAt: String, val url: String)

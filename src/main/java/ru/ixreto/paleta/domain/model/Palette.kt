package ru.ixreto.paleta.domain.model

/**
 * A saved palette; colors are "#RRGGBB", createdAt is ISO-8601 as the server sends it.
 */
data class Palette(val id: Long, val name: String, val colors: List<String>, val createdAt: String)

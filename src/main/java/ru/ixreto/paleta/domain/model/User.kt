package ru.ixreto.paleta.domain.model

/**
 * The signed-in user as the app keeps it.
 */
data class User(val id: Long, val username: String, val email: String)

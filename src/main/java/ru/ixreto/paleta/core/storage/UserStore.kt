package ru.ixreto.paleta.core.storage

import ru.ixreto.paleta.domain.model.User

/**
 * Holds a single user; readUser gives null when none is stored.
 */
interface UserStore {

    /**
     * Читает сохранённого пользователя.
     */
    suspend fun readUser(): User?

    /**
     * Сохраняет данные пользователя.
     */
    suspend fun saveUser(user: User)

    /**
     * Удаляет данные пользователя.
     */
    suspend fun clearUser()

}

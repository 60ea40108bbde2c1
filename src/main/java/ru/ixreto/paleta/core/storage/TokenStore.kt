package ru.ixreto.paleta.core.storage

/**
 * Both tokens are saved in one call, and clear removes both.
 */
interface TokenStore {

    /**
     * Читает access токен.
     */
    suspend fun readAccessToken(): String?

    /**
     * Читает refresh токен.
     */
    suspend fun readRefreshToken(): String?

    /**
     * Сохраняет оба токена.
     */
    suspend fun saveTokens(accessToken: String, refreshToken: String)

    /**
     * Удаляет все токены из хранилища.
     */
    suspend fun clear()

}

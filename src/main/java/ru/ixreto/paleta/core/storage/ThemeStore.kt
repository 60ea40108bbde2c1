package ru.ixreto.paleta.core.storage

import kotlinx.coroutines.flow.Flow

/**
 * Saving accepts null, but reads always give a Boolean, so implementations pick the fallback.
 */
interface ThemeStore {

    /**
     * Читает флаг тёмной темы.
     */
    suspend fun readIsDarkTheme(): Boolean

    /**
     * Сохраняет флаг тёмной темы.
     */
    suspend fun saveIsDarkTheme(isDark: Boolean?)

    /**
     * Flow с текущим значением флага тёмной темы.
     */
    fun isDarkThemeFlow(): Flow<Boolean>

}

/*
 * Keeps the theme choice as one optional boolean in its own preferences DataStore. themeFlow
 * exposes the three states, while the ThemeStore methods collapse an unset value to false. Saving
 * null removes the key, so readers see "follow the system" again.
 */
package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps a single DataStore per process for this file name; opening a second DataStore
 * on the same file is not allowed.
 */
internal val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_theme")

/**
 * ThemeStore on the "paleta_theme" DataStore; no key means "follow the system".
 */
class DataStoreThemeStore(private val context: Context) : ThemeStore {

    private val key = booleanPreferencesKey("is_dark_theme")

    /**
     * The saved choice: true dark, false light, null system.
     */
    fun themeFlow(): Flow<Boolean?> = context.themeDataStore.data.map { it[key] }

    // An unset choice reads as light here, unlike MainActivity, which follows the system for null.
    override fun isDarkThemeFlow(): Flow<Boolean> = themeFlow().map { it ?: false }

    override suspend fun readIsDarkTheme(): Boolean = isDarkThemeFlow().first()

    override suspend fun saveIsDarkTheme(isDark: Boolean?) {
        context.themeDataStore.edit { if (isDark == null) { it.remove(key) } else { it[key] = isDark } }
    }

}

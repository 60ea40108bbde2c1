/*
 * Keeps one language tag in a Preferences DataStore, reading a single snapshot and writing through
 * edit.
 */
package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

internal val Context.localeStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_locale")

/**
 * LocaleStore on the "paleta_locale" DataStore.
 */
class DataStoreLocaleStore(private val context: Context) : LocaleStore {

    private val key = stringPreferencesKey("language_tag")

    // first() takes the current snapshot and stops collecting; null means no tag has been saved
    // yet.
    override suspend fun readLanguageTag(): String? = context.localeStore.data.first()[key]

    override suspend fun saveLanguageTag(languageTag: String) {
        // Overwrites any earlier tag, and the call suspends until the write completes.
        context.localeStore.edit { it[key] = languageTag }
    }

}

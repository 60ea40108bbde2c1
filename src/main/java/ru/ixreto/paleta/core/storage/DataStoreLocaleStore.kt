package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps a single DataStore instance for the "paleta_locale" file.
 */
internal val Context.localeStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_locale")

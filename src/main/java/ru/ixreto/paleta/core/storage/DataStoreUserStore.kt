package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The delegate sits at top level so each process gets one DataStore for this file name.
 */
private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_user")

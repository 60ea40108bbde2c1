/*
 * Stores the access and refresh tokens as two string preferences in their own DataStore file. Each
 * read takes one current snapshot and returns null when that token was never saved or has been
 * cleared.
 */
package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_tokens")

/**
 * TokenStore on the "paleta_tokens" DataStore.
 */
class DataStoreTokenStore(private val context: Context) : TokenStore {

    private val accessKey = stringPreferencesKey("access_token")
    private val refreshKey = stringPreferencesKey("refresh_token")

    override suspend fun readAccessToken(): String? = context.tokenDataStore.data.first()[accessKey]

    override suspend fun readRefreshToken(): String? = context.tokenDataStore.data.first()[refreshKey]

    override suspend fun saveTokens(accessToken: String, refreshToken: String) {
        // Both keys are written in one transaction, so a reader never sees a new access token
        // paired with the old refresh token.
        context.tokenDataStore.edit {
            it[accessKey] = accessToken
            it[refreshKey] = refreshToken
        }
    }

    override suspend fun clear() {
        // This removes every key in the tokens file, not just the two token keys.
        context.tokenDataStore.edit { it.clear() }
    }

}

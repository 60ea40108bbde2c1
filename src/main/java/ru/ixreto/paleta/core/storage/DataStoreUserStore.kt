/*
 * Persists one User as three entries in the "paleta_user" DataStore. readUser takes the first
 * snapshot of the data flow, saveUser writes all fields in one edit transaction, and clearUser
 * empties the file.
 */
package ru.ixreto.paleta.core.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import ru.ixreto.paleta.domain.model.User

private val Context.userDataStore: DataStore<Preferences> by preferencesDataStore(name = "paleta_user")

/**
 * UserStore on the "paleta_user" DataStore; a user is stored only whole.
 */
class DataStoreUserStore(private val context: Context) : UserStore {

    private val idKey = longPreferencesKey("id")
    private val usernameKey = stringPreferencesKey("username")
    private val emailKey = stringPreferencesKey("email")

    override suspend fun readUser(): User? {
        val prefs = context.userDataStore.data.first()
        // Each elvis returns null from readUser when its key is absent, for example after
        // clearUser, so a partial User is never built.
        return User(prefs[idKey] ?: return null, prefs[usernameKey] ?: return null, prefs[emailKey] ?: return null)
    }

    override suspend fun saveUser(user: User) {
        context.userDataStore.edit {
            it[idKey] = user.id
            it[usernameKey] = user.username
            it[emailKey] = user.email
        }
    }

    override suspend fun clearUser() {
        // Removes every key in this DataStore, not just the three user keys.
        context.userDataStore.edit { it.clear() }
    }

}

package ru.ixreto.paleta.core.di

import android.content.Context
import ru.ixreto.paleta.BuildConfig
import ru.ixreto.paleta.core.storage.DataStoreLocaleStore
import ru.ixreto.paleta.core.storage.DataStoreThemeStore
import ru.ixreto.paleta.core.storage.DataStoreTokenStore
import ru.ixreto.paleta.core.storage.DataStoreUserStore
import ru.ixreto.paleta.core.storage.LastImageStorage
import ru.ixreto.paleta.core.storage.LocaleStore
import ru.ixreto.paleta.core.storage.TokenStore
import ru.ixreto.paleta.core.storage.UserStore
import ru.ixreto.paleta.data.remote.createPaletaApi
import ru.ixreto.paleta.data.repository.AuthRepository
import ru.ixreto.paleta.data.repository.PaletteRepository

/**
 * Made once by the Application: the stores, the API client and the repositories.
 * The API base URL comes from the system property "paleta.api.url", else BuildConfig.API_BASE_URL.
 */
class AppContainer(val context: Context) {

    val tokenStore: TokenStore = DataStoreTokenStore(context)
    val userStore: UserStore = DataStoreUserStore(context)

    /**
     * Typed as the DataStore class so MainActivity can use its tri-state themeFlow().
     */
    val themeStore: DataStoreThemeStore = DataStoreThemeStore(context)
    val localeStore: LocaleStore = DataStoreLocaleStore(context)

    // Built on first use, so the setting is read when the app first reaches the server.
    private val api by lazy {
        createPaletaApi(System.getProperty("paleta.api.url") ?: BuildConfig.API_BASE_URL, tokenStore, userStore)
    }

    val authRepository by lazy { AuthRepository(api, tokenStore, userStore) }
    val paletteRepository by lazy { PaletteRepository(api) }
    val lastImageStorage = LastImageStorage(context)

}

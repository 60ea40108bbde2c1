/*
 * Checks the data layer without any screen. It covers token refresh after access tokens expire,
 * clearing the session when refresh fails, how failures are typed, and whether the stores give
 * back what was saved. Each test uses the AppTest container, whose stores are reset before the
 * test. Each test wraps its body in runBlocking, so the suspend repository calls run in order.
 */
package ru.ixreto.paleta

import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.data.remote.ApiException
import ru.ixreto.paleta.domain.model.User

class ApiLayerTest : AppTest() {

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRetried() = runBlocking {
        signUp()
        container.paletteRepository.createPalette("Sea", listOf("#001122", "#334455", "#667788")).getOrThrow()
        val oldToken = container.tokenStore.readAccessToken()
        // After the server expires access tokens, listing must still succeed, so the client has to
        // refresh and retry; the token that differs afterwards shows a refresh took place.
        server.expireAccessTokens()
        assertEquals(listOf("Sea"), container.paletteRepository.listPalettes().getOrThrow().map { it.name })
        assertNotEquals(oldToken, container.tokenStore.readAccessToken())
    }

    @Test
    fun failedRefreshClearsTheSession() = runBlocking {
        signUp()
        // Both tokens are replaced with values the server never issued, so refresh fails;
        // restoreSession then yields null and leaves the token and user stores empty.
        container.tokenStore.saveTokens("stale-access", "stale-refresh")
        assertNull(container.authRepository.restoreSession().getOrThrow())
        assertNull(container.tokenStore.readAccessToken())
        assertNull(container.userStore.readUser())
    }

    @Test
    fun errorsAreRefusalsOrNoConnection() = runBlocking {
        val user = signUp()
        container.authRepository.logout()
        val refused = container.authRepository.login(user.username, "wrong-pass").exceptionOrNull()
        // A wrong password is a refusal from the server and arrives as ApiException carrying HTTP
        // code 401.
        assertEquals(401, (refused as ApiException).code)
        // The new AppContainer is built after the property points at a local port where nothing
        // answers, so its login fails with IOException; resetApp sets the property back before the
        // next test.
        System.setProperty("paleta.api.url", "http://127.0.0.1:9/")
        val offline = AppContainer(container.context).authRepository.login(user.username, "secret12").exceptionOrNull()
        assertTrue(offline is IOException)
    }

    @Test
    fun storesKeepWhatIsSaved() = runBlocking {
        val theme = container.themeStore
        theme.saveIsDarkTheme(true)
        assertEquals(true, theme.themeFlow().first())
        // Saving null removes the stored choice: themeFlow then emits null, while readIsDarkTheme
        // reports false.
        theme.saveIsDarkTheme(null)
        assertNull(theme.themeFlow().first())
        assertEquals(false, theme.readIsDarkTheme())
        container.localeStore.saveLanguageTag("en")
        assertEquals("en", container.localeStore.readLanguageTag())
        container.userStore.saveUser(User(7, "ann", "ann@example.com"))
        assertEquals(User(7, "ann", "ann@example.com"), container.userStore.readUser())
        container.tokenStore.saveTokens("a", "r")
        assertEquals("r", container.tokenStore.readRefreshToken())
        container.tokenStore.clear()
        assertNull(container.tokenStore.readAccessToken())
    }
}

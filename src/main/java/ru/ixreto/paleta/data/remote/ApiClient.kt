package ru.ixreto.paleta.data.remote

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import ru.ixreto.paleta.core.storage.TokenStore
import ru.ixreto.paleta.core.storage.UserStore
import ru.ixreto.paleta.data.remote.dto.RefreshRequestDto

internal val paletaJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * Builds the API client: bearer access token on every call, on 401 one refresh and one retry.
 */
fun createPaletaApi(baseUrl: String, tokenStore: TokenStore, userStore: UserStore): PaletaApi {
    lateinit var api: PaletaApi
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = runBlocking { tokenStore.readAccessToken() }
            chain.proceed(token?.let { chain.request().withBearer(it) } ?: chain.request())
        }
        .authenticator(RefreshAuthenticator(tokenStore, userStore) { api })
        .build()
    api = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(paletaJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(PaletaApi::class.java)
    return api
}

private fun Request.withBearer(token: String) = newBuilder().header("Authorization", "Bearer $token").build()

/**
 * A failed refresh clears the tokens and the stored user; an IOException while refreshing fails the call.
 */
private class RefreshAuthenticator(
    private val tokenStore: TokenStore,
    private val userStore: UserStore,
    private val api: () -> PaletaApi,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val path = request.url.encodedPath
        // Only one retry, and wrong credentials on the auth calls themselves are no reason to refresh.
        if (response.priorResponse != null || listOf("auth/login", "auth/register", "auth/refresh").any { path.endsWith(it) }) {
            return null
        }
        synchronized(this) {
            val (access, refresh) = runBlocking { tokenStore.readAccessToken() to tokenStore.readRefreshToken() }
            if (refresh == null) return null
            // Another call refreshed meanwhile: retry with its token.
            if (access != null && request.header("Authorization") != "Bearer $access") return request.withBearer(access)
            val answer = api().refresh(RefreshRequestDto(refresh)).execute()
            val tokens = answer.body()?.data
            if (!answer.isSuccessful || tokens == null) {
                runBlocking { tokenStore.clear(); userStore.clearUser() }
                return null
            }
            runBlocking { tokenStore.saveTokens(tokens.access_token, tokens.refresh_token) }
            return request.withBearer(tokens.access_token)
        }
    }

}

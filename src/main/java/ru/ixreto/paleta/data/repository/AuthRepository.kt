/*
 * Wraps the auth and account endpoints in Result values through apiResult and keeps the local
 * session in step with them. login and register store both tokens and the user, updateProfile
 * refreshes the stored user, and logout clears both stores. restoreSession checks the stored
 * tokens with the server at start and turns an unrecoverable 401 into a signed-out state instead
 * of an error.
 */
package ru.ixreto.paleta.data.repository

import ru.ixreto.paleta.core.storage.TokenStore
import ru.ixreto.paleta.core.storage.UserStore
import ru.ixreto.paleta.data.remote.ApiException
import ru.ixreto.paleta.data.remote.PaletaApi
import ru.ixreto.paleta.data.remote.dto.AuthDataDto
import ru.ixreto.paleta.data.remote.dto.ChangePasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.ForgotPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.LoginRequestDto
import ru.ixreto.paleta.data.remote.dto.RegisterRequestDto
import ru.ixreto.paleta.data.remote.dto.ResetPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.UpdateProfileRequestDto
import ru.ixreto.paleta.data.remote.dto.UserDto
import ru.ixreto.paleta.domain.model.User

/**
 * Session and account calls; keeps the tokens and the user in their stores.
 */
class AuthRepository(
    private val api: PaletaApi,
    private val tokenStore: TokenStore,
    private val userStore: UserStore,
) {

    /**
     * Stored tokens -> current user. A 401 that the refresh could not mend ends the session: success(null).
     */
    suspend fun restoreSession(): Result<User?> {
        // With no token of either kind there is nothing to check, so no request is made and no
        // user is reported.
        if (tokenStore.readRefreshToken() == null && tokenStore.readAccessToken() == null) return Result.success(null)
        // A 401 reaching this point means the authenticator's refresh did not help, so local state
        // is cleared and null is returned. Other failures, an IOException for instance, stay
        // failures so the caller can fall back to the cached user.
        return apiResult { api.me().unwrap().toUser().also { userStore.saveUser(it) } }
            .recoverCatching { if (it is ApiException && it.code == 401) { logout(); null } else throw it }
    }

    suspend fun cachedUser(): User? = userStore.readUser()

    suspend fun login(login: String, password: String): Result<User> =
        apiResult { saveSession(api.login(LoginRequestDto(login, password)).unwrap()) }

    suspend fun register(username: String, email: String, password: String): Result<User> =
        apiResult { saveSession(api.register(RegisterRequestDto(username, email, password)).unwrap()) }

    /**
     * Local only: no server call is made, and both stores are emptied.
     */
    suspend fun logout() {
        tokenStore.clear()
        userStore.clearUser()
    }

    suspend fun updateProfile(username: String, email: String, currentPassword: String): Result<User> = apiResult {
        api.updateProfile(UpdateProfileRequestDto(username, email, currentPassword)).unwrap().toUser()
            .also { userStore.saveUser(it) }
    }

    suspend fun sendPasswordChangeCode(): Result<Unit> = apiResult { api.sendPasswordChangeCode() }

    suspend fun changePassword(code: String, newPassword: String, confirmPassword: String): Result<Unit> =
        apiResult { api.changePassword(ChangePasswordRequestDto(code, newPassword, confirmPassword)) }

    suspend fun sendResetCode(email: String): Result<Unit> =
        apiResult { api.forgotPassword(ForgotPasswordRequestDto(email)) }

    suspend fun resetPassword(email: String, code: String, newPassword: String, confirmPassword: String): Result<Unit> =
        apiResult { api.resetPassword(ResetPasswordRequestDto(email, code, newPassword, confirmPassword)) }

    /**
     * Runs inside apiResult, so a failure while storing also comes back as a failed Result.
     */
    private suspend fun saveSession(data: AuthDataDto): User {
        tokenStore.saveTokens(data.tokens.access_token, data.tokens.refresh_token)
        return data.user.toUser().also { userStore.saveUser(it) }
    }

}

/**
 * Maps the wire user to the domain User; also used for the me and updateProfile answers.
 */
internal fun UserDto.toUser() = User(id, username, email)

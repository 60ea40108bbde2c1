package ru.ixreto.paleta.data.repository

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException
import ru.ixreto.paleta.data.remote.ApiException
import ru.ixreto.paleta.data.remote.dto.ApiResponse
import ru.ixreto.paleta.data.remote.paletaJson

/**
 * Runs an API call: HTTP errors become ApiException(code, server message), IOExceptions stay as they are.
 */
internal suspend fun <T> apiResult(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: HttpException) {
    Result.failure(ApiException(e.code(), e.serverMessage()))
} catch (e: Exception) {
    Result.failure(e)
}

private fun HttpException.serverMessage(): String = runCatching {
    val body = response()?.errorBody()?.string().orEmpty()
    paletaJson.parseToJsonElement(body).jsonObject["message"]?.jsonPrimitive?.contentOrNull
}.getOrNull() ?: message()

/**
 * The envelope's data; a 2xx answer without data (or with success false) is an ApiException with code 0.
 */
internal fun <T> ApiResponse<T>.unwrap(): T =
    data?.takeIf { success } ?: throw ApiException(0, message ?: "empty response")

// Stand-in for the Paleta API server, which can't be had here: the endpoints the app calls, same paths and JSON,
// with everything kept in memory. Start it by hand with main (127.0.0.1, port args[0] or 8080).
package ru.ixreto.paleta.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import ru.ixreto.paleta.data.remote.dto.ApiResponse
import ru.ixreto.paleta.data.remote.dto.AuthDataDto
import ru.ixreto.paleta.data.remote.dto.ChangePasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.CreatePaletteRequestDto
import ru.ixreto.paleta.data.remote.dto.ForgotPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.LoginRequestDto
import ru.ixreto.paleta.data.remote.dto.PaletteDto
import ru.ixreto.paleta.data.remote.dto.PaletteListDataDto
import ru.ixreto.paleta.data.remote.dto.RecentUploadDto
import ru.ixreto.paleta.data.remote.dto.RecentUploadsDataDto
import ru.ixreto.paleta.data.remote.dto.RefreshRequestDto
import ru.ixreto.paleta.data.remote.dto.RegisterRequestDto
import ru.ixreto.paleta.data.remote.dto.RenamePaletteRequestDto
import ru.ixreto.paleta.data.remote.dto.ResetPasswordRequestDto
import ru.ixreto.paleta.data.remote.dto.TokensDto
import ru.ixreto.paleta.data.remote.dto.UpdateProfileRequestDto
import ru.ixreto.paleta.data.remote.dto.UploadImageDataDto
import ru.ixreto.paleta.data.remote.dto.UserDto

/**
 * The Paleta API on 127.0.0.1 (port 0 = a free one). Errors answer {"success":false,"message":...}.
 */
class PaletaStubServer(port: Int = 0) {

    private class Account(val id: Long, var username: String, var email: String, var passwordHash: String)
    private class Upload(val id: Long, val userId: Long?, val filename: String, val bytes: ByteArray, val createdAt: Instant)
    private class Code(val value: String, val expires: Instant)
    private class HttpError(val status: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val mail = StubMail()

    private var nextId = 1L
    private val users = mutableListOf<Account>()
    private val accessTokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableMapOf<String, Long>()
    private val palettes = linkedMapOf<Long, Pair<Long, PaletteDto>>()   // palette id -> (owner id, palette)
    private val uploads = mutableListOf<Upload>()
    private val codes = mutableMapOf<String, Code>()                     // "reset:email" / "change:userId"

    init {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /**
     * Forgets every access token, so the next call gets 401 and the client has to refresh.
     */
    @Synchronized
    fun expireAccessTokens() = accessTokens.clear()

    private fun handle(ex: HttpExchange) {
        // The whole body is read first, so an early error never cuts an upload short.
        val body = ex.requestBody.readBytes()
        try {
            val path = ex.requestURI.path
            if (ex.requestMethod == "GET" && path.startsWith("/uploads/files/")) {
                val user = user(ex)
                val upload = uploads.find { it.userId == user.id && "/uploads/files/${it.filename}" == path }
                    ?: fail(404, "file not found")
                return send(ex, 200, upload.bytes, if (upload.filename.endsWith(".png")) "image/png" else "image/jpeg")
            }
            val data = route(ex.requestMethod, path.removePrefix("/api/v1/"), ex, body)
            respond(ex, 200, ApiResponse(true, data, "ok"))
        } catch (e: HttpError) {
            respond(ex, e.status, ApiResponse(false, null, e.message))
        } catch (e: IllegalArgumentException) {
            respond(ex, 400, ApiResponse(false, null, "invalid request: ${e.message}"))
        } catch (e: Exception) {
            respond(ex, 500, ApiResponse(false, null, "server error: $e"))
        }
    }

    private fun route(method: String, path: String, ex: HttpExchange, body: ByteArray): JsonElement? {
        val paletteId = Regex("palettes/(\\d+)").matchEntire(path)?.groupValues?.get(1)?.toLong()
        return when {
            method == "POST" && path == "auth/register" -> register(body.parse())
            method == "POST" && path == "auth/login" -> login(body.parse())
            method == "POST" && path == "auth/refresh" -> refresh(body.parse())
            method == "GET" && path == "auth/me" -> json.encodeToJsonElement(user(ex).dto())
            method == "PUT" && path == "auth/profile" -> updateProfile(user(ex), body.parse())
            method == "POST" && path == "auth/password/code" -> sendChangeCode(user(ex))
            method == "POST" && path == "auth/password/change" -> changePassword(user(ex), body.parse())
            method == "POST" && path == "auth/password/forgot" -> forgotPassword(body.parse())
            method == "POST" && path == "auth/password/reset" -> resetPassword(body.parse())
            method == "GET" && path == "palettes" -> listPalettes(user(ex), query(ex))
            method == "POST" && path == "palettes" -> savePalette(user(ex), null, body.parse<CreatePaletteRequestDto>().let { it.name to it.colors })
            method == "PATCH" && paletteId != null -> savePalette(user(ex), paletteId, body.parse<RenamePaletteRequestDto>().name to null)
            method == "PUT" && paletteId != null -> savePalette(user(ex), paletteId, body.parse<CreatePaletteRequestDto>().let { it.name to it.colors })
            method == "DELETE" && paletteId != null -> { palette(user(ex), paletteId); palettes.remove(paletteId); null }
            // A guest uploads with no token; such an upload belongs to nobody.
            method == "POST" && path == "uploads" -> upload(ex.requestHeaders.getFirst("Authorization")?.let { user(ex) }, ex, body)
            method == "GET" && path == "uploads/recent" -> recentUploads(user(ex))
            else -> fail(404, "not found: $method /$path")
        }
    }

    // --- auth

    private fun register(req: RegisterRequestDto): JsonElement {
        val (username, email) = validProfile(req.username, req.email, null)
        validPassword(req.password)
        val account = Account(nextId++, username, email, hash(req.password))
        users += account
        return json.encodeToJsonElement(issue(account))
    }

    private fun login(req: LoginRequestDto): JsonElement {
        val account = users.find { it.username.equals(req.login.trim(), true) || it.email.equals(req.login.trim(), true) }
        if (account == null || account.passwordHash != hash(req.password)) fail(401, "invalid login or password")
        return json.encodeToJsonElement(issue(account))
    }

    private fun refresh(req: RefreshRequestDto): JsonElement {
        val id = refreshTokens.remove(req.refresh_token) ?: fail(401, "invalid refresh token")
        return json.encodeToJsonElement(issue(users.first { it.id == id }).tokens)
    }

    private fun updateProfile(user: Account, req: UpdateProfileRequestDto): JsonElement {
        if (user.passwordHash != hash(req.current_password)) fail(403, "wrong current password")
        val (username, email) = validProfile(req.username, req.email, user)
        user.username = username
        user.email = email
        return json.encodeToJsonElement(user.dto())
    }

    private fun sendChangeCode(user: Account): JsonElement? {
        codes["change:${user.id}"] = newCode(user.email, "Paleta: password change code")
        return null
    }

    private fun changePassword(user: Account, req: ChangePasswordRequestDto): JsonElement? {
        checkCode("change:${user.id}", req.code)
        user.passwordHash = newPasswordHash(req.new_password, req.confirm_password)
        codes.remove("change:${user.id}")
        return null
    }

    private fun forgotPassword(req: ForgotPasswordRequestDto): JsonElement? {
        // Unknown addresses get the same answer: nothing leaks.
        users.find { it.email.equals(req.email.trim(), true) }?.let {
            codes["reset:${it.email}"] = newCode(it.email, "Paleta: password reset code")
        }
        return null
    }

    private fun resetPassword(req: ResetPasswordRequestDto): JsonElement? {
        val user = users.find { it.email.equals(req.email.trim(), true) } ?: fail(400, "invalid or expired code")
        checkCode("reset:${user.email}", req.code)
        user.passwordHash = newPasswordHash(req.new_password, req.confirm_password)
        codes.remove("reset:${user.email}")
        return null
    }

    // --- palettes and uploads

    private fun listPalettes(user: Account, query: Map<String, String>): JsonElement {
        val limit = (query["limit"]?.toIntOrNull() ?: 20).coerceIn(1, 100)
        val offset = (query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val own = palettes.values.filter { it.first == user.id }.map { it.second }.reversed()
        return json.encodeToJsonElement(PaletteListDataDto(own.drop(offset).take(limit), own.size, limit, offset))
    }

    /**
     * Creates (id null) or changes a palette; colors null keeps the old ones (rename).
     */
    private fun savePalette(user: Account, id: Long?, change: Pair<String, List<String>?>): JsonElement {
        val name = change.first.trim().takeIf { it.isNotEmpty() && it.length <= 100 } ?: fail(400, "name must be 1..100 characters")
        val colors = change.second?.map { c ->
            Regex("#?([0-9a-fA-F]{6})").matchEntire(c.trim())?.let { "#" + it.groupValues[1].uppercase() } ?: fail(400, "bad colour: $c")
        }
        if (colors != null && colors.size !in 3..15) fail(400, "a palette has 3..15 colours")
        val palette = if (id == null) {
            PaletteDto(nextId++, name, colors!!, Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
        } else {
            palette(user, id).let { it.copy(name = name, colors = colors ?: it.colors) }
        }
        palettes[palette.id] = user.id to palette
        return json.encodeToJsonElement(palette)
    }

    private fun palette(user: Account, id: Long): PaletteDto =
        palettes[id]?.takeIf { it.first == user.id }?.second ?: fail(404, "palette not found")

    private fun upload(user: Account?, ex: HttpExchange, body: ByteArray): JsonElement {
        val parts = multipart(ex, body)
        val (fileName, bytes) = parts["image"] ?: fail(400, "image is required")
        val count = parts["colors"]?.second?.decodeToString()?.trim()?.toIntOrNull() ?: 5
        val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: fail(400, "cannot read image")
        val palette = PaletteExtractor.extract(image, count)
        val safeName = (fileName ?: "image.jpg").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val upload = Upload(nextId++, user?.id, "${UUID.randomUUID().toString().take(8)}-$safeName", bytes, Instant.now())
        uploads += upload
        return json.encodeToJsonElement(UploadImageDataDto(upload.filename, palette))
    }

    private fun recentUploads(user: Account): JsonElement {
        val since = Instant.now().minus(Duration.ofDays(7))
        val items = uploads.filter { it.userId == user.id && it.createdAt.isAfter(since) }.sortedByDescending { it.createdAt }
            .map { RecentUploadDto(it.id, it.filename, it.createdAt.truncatedTo(ChronoUnit.SECONDS).toString(), "uploads/files/${it.filename}") }
        return json.encodeToJsonElement(RecentUploadsDataDto(items, 7))
    }

    // --- helpers

    private fun user(ex: HttpExchange): Account {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val id = token?.let { accessTokens[it] } ?: fail(401, "missing or invalid access token")
        return users.first { it.id == id }
    }

    private fun issue(account: Account): AuthDataDto {
        val tokens = TokensDto(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        accessTokens[tokens.access_token] = account.id
        refreshTokens[tokens.refresh_token] = account.id
        return AuthDataDto(account.dto(), tokens)
    }

    private fun validProfile(username: String, email: String, self: Account?): Pair<String, String> {
        val name = username.trim()
        val mail = email.trim()
        if (!name.matches(Regex("[\\p{L}0-9_.-]{3,32}"))) fail(400, "username must be 3..32 letters, digits or _.-")
        if (!mail.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) fail(400, "invalid email")
        if (users.any { it !== self && it.username.equals(name, true) }) fail(409, "username is taken")
        if (users.any { it !== self && it.email.equals(mail, true) }) fail(409, "email is taken")
        return name to mail
    }

    private fun validPassword(password: String) {
        if (password.length < 6) fail(400, "password must have at least 6 characters")
    }

    private fun newPasswordHash(password: String, confirm: String): String {
        if (password != confirm) fail(400, "passwords do not match")
        validPassword(password)
        return hash(password)
    }

    private fun newCode(email: String, subject: String): Code {
        val code = Code((100000..999999).random().toString(), Instant.now().plus(Duration.ofMinutes(15)))
        mail.sendCode(email, subject, code.value)
        return code
    }

    private fun checkCode(key: String, code: String) {
        val saved = codes[key]
        if (saved == null || saved.value != code.trim() || Instant.now().isAfter(saved.expires)) fail(400, "invalid or expired code")
    }

    private fun Account.dto() = UserDto(id, username, email)

    private fun hash(password: String): String =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.query?.split("&")?.associate { it.substringBefore("=") to it.substringAfter("=", "") } ?: emptyMap()

    /**
     * Form parts by name: (file name, bytes). ISO-8859-1 maps bytes 1:1, so the split keeps binary data intact.
     */
    private fun multipart(ex: HttpExchange, body: ByteArray): Map<String, Pair<String?, ByteArray>> {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) fail(400, "multipart/form-data expected")
        return String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            name to (fileName to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    private inline fun <reified T> ByteArray.parse(): T = json.decodeFromString(decodeToString())

    private fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

    private fun respond(ex: HttpExchange, status: Int, response: ApiResponse<JsonElement>) =
        send(ex, status, json.encodeToString(response).toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {

        @JvmStatic
        fun main(args: Array<String>) {
            val server = PaletaStubServer(args.firstOrNull()?.toInt() ?: 8080)
            server.start()
            println("Paleta API stand-in: ${server.baseUrl} (mail log: ${server.mail.file.absolutePath})")
        }

    }

}

/*
 * Turns the palette and upload endpoints into Result values through apiResult and maps DTOs to
 * domain models. listPalettes collects pages until it reaches the reported total. Images go up as
 * multipart, and downloads come back as raw bytes.
 */
package ru.ixreto.paleta.data.repository

import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.ixreto.paleta.data.remote.PaletaApi
import ru.ixreto.paleta.data.remote.dto.CreatePaletteRequestDto
import ru.ixreto.paleta.data.remote.dto.PaletteDto
import ru.ixreto.paleta.data.remote.dto.RenamePaletteRequestDto
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.RecentUpload

/**
 * The signed-in user's palettes and uploads.
 */
class PaletteRepository(private val api: PaletaApi) {

    /**
     * Reads every page (100 per request).
     */
    suspend fun listPalettes(): Result<List<Palette>> = apiResult {
        // With total 250 the offsets are 0, 100 and 200; the third page brings 50, the size
        // reaches 250 and the loop stops.
        val all = mutableListOf<Palette>()
        do {
            val page = api.palettes(limit = 100, offset = all.size).unwrap()
            all += page.items.map { it.toPalette() }
        } while (page.items.isNotEmpty() && all.size < page.total)
        all
    }

    suspend fun createPalette(name: String, colors: List<String>): Result<Palette> =
        apiResult { api.createPalette(CreatePaletteRequestDto(name, colors)).unwrap().toPalette() }

    suspend fun updatePalette(id: Long, name: String, colors: List<String>): Result<Palette> =
        apiResult { api.updatePalette(id, CreatePaletteRequestDto(name, colors)).unwrap().toPalette() }

    suspend fun renamePalette(id: Long, name: String): Result<Palette> =
        apiResult { api.renamePalette(id, RenamePaletteRequestDto(name)).unwrap().toPalette() }

    suspend fun deletePalette(id: Long): Result<Unit> = apiResult { api.deletePalette(id) }

    /**
     * Uploads the image; the server answers with a palette of colorCount "#RRGGBB" colours.
     */
    suspend fun uploadImage(bytes: ByteArray, fileName: String, colorCount: Int): Result<List<String>> = apiResult {
        // The content type is guessed from the file extension: "a.png" gives image/png, and an
        // unknown extension falls back to image/jpeg.
        val type = (URLConnection.guessContentTypeFromName(fileName) ?: "image/jpeg").toMediaType()
        val image = MultipartBody.Part.createFormData("image", fileName, bytes.toRequestBody(type))
        // Only the palette field of the upload answer is returned.
        api.uploadImage(image, colorCount.toString().toRequestBody("text/plain".toMediaType())).unwrap().palette
    }

    suspend fun recentUploads(): Result<List<RecentUpload>> = apiResult {
        api.recentUploads().unwrap().items.map { RecentUpload(it.id, it.filename, it.created_at, it.url) }
    }

    /**
     * use closes the response body after the whole file has been read into memory.
     */
    suspend fun downloadImage(url: String): Result<ByteArray> = apiResult { api.download(url).use { it.bytes() } }

}

/**
 * created_at is passed through unparsed as the Palette's createdAt.
 */
internal fun PaletteDto.toPalette() = Palette(id, name, colors, created_at)

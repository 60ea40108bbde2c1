/*
 * Keeps one image as raw bytes in a private app file, each save replacing the last; both calls run
 * on Dispatchers.IO.
 */
package ru.ixreto.paleta.core.storage

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Хранит последнее изображение во внутреннем хранилище.
 */
class LastImageStorage(private val context: Context) {

    private val fileName = "last_image.bin"

    suspend fun save(bytes: ByteArray) {
        withContext(Dispatchers.IO) {
            // Any failure during the write is caught and dropped, so save returns normally.
            runCatching {
                context.openFileOutput(fileName, Context.MODE_PRIVATE).use { it.write(bytes) }
            }
        }
    }

    suspend fun read(): ByteArray? = withContext(Dispatchers.IO) {
        try {
            context.openFileInput(fileName).use { it.readBytes() }
        } catch (_: IOException) {
            null
        }
    }

}

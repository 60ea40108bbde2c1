/*
 * Writes an export payload's bytes to a content URI on the IO dispatcher and reports any thrown
 * failure as a failed Result.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.ixreto.paleta.R
import ru.ixreto.paleta.domain.model.PaletteExportFile

suspend fun writeExportFile(
    context: Context,
    outputUri: Uri,
    payload: PaletteExportFile,
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        // If the resolver returns no stream, error() throws with a localized message, which
        // runCatching turns into a failure; use closes the stream after writing.
        context.contentResolver.openOutputStream(outputUri)?.use { outputStream ->
            outputStream.write(payload.bytes)
        } ?: error(context.getString(R.string.open_file_write_error))
    }
}

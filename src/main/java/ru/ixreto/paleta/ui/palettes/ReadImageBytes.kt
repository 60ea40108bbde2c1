/*
 * Reads every byte behind a content URI, returning null when no stream opens.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri

internal suspend fun readImageBytes(context: Context, imageUri: Uri): ByteArray? {
    return context.contentResolver.openInputStream(imageUri)?.use { stream ->
        stream.readBytes()
    }
}

/*
 * Encodes a bitmap as JPEG at quality 80 into an in-memory byte array.
 */
package ru.ixreto.paleta.ui.palettes

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

internal suspend fun compressBitmap(bitmap: Bitmap): ByteArray {
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)
    return output.toByteArray()
}

/*
 * Turns an image into the palette shown in the editor. Callers hold the editor's state as separate
 * MutableStates and pass them in. These functions decode the bytes and send a JPEG copy through
 * PaletteViewModel's callback API, wrapped as suspend calls. They then write the colours,
 * selection, markers and a status or error message into that state. useRecentUpload downloads the
 * image and then goes through showImageAndGenerate, which decodes, stores and extracts;
 * recalculateFromCurrentImage reuses the bitmap already shown. Both launchers keep isBusy set for
 * the whole run.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.storage.LastImageStorage

/** A colour count held to the 3..15 the palettes allow. */
internal fun Int.paletteSize(): Int = coerceIn(3, 15)

/** Shows [colors] as the palette with the first selected, drops the markers and reports [message]. */
internal fun applyPalette(
    colors: List<String>,
    message: String,
    context: Context,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    selectedColorIndex: MutableState<Int>,
    markerPositions: MutableState<List<Offset>>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
) {
    // The new colours replace the palette wholesale. Index 0 is selected because the old index may
    // lie past the end of a shorter list.
    paletteColors.value = colors
    selectedColorIndex.value = 0
    // The old markers belong to the previous colours, so they are dropped here.
    markerPositions.value = emptyList()
    // A success clears any earlier error, so only the status message remains.
    localError.value = null
    statusMessage.value = message
    // Bumping the key gives observers a change even when the text repeats, for example when the
    // same colour count is extracted twice.
    statusMessageKey.value += 1
}

/**
 * Sets the error text and bumps its key, so the same error reported twice still counts as a new
 * event for anything keyed on it.
 */
internal fun showLocalError(localError: MutableState<String?>, localErrorKey: MutableState<Int>, message: String) {
    localError.value = message
    localErrorKey.value += 1
}

/** Decodes image bytes, scaled down by powers of two to at most 2048 px a side; null if not an image. */
internal suspend fun decodeImageBytes(bytes: ByteArray): Bitmap? = withContext(Dispatchers.Default) {
    // Any exception during decoding becomes null; decodeByteArray also returns null for bytes it
    // cannot read.
    runCatching {
        // This first pass only reads the size: with inJustDecodeBounds no pixels are allocated,
        // and only outWidth and outHeight are filled in.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sampleSize = 1
        // Doubles the sample size until the longer side fits. For example, 5000 px gives 2500 at
        // 2, still too big, then 1250 at 4, so the sample size is 4. Bytes that cannot be read
        // leave the sizes at -1, so the sample size stays 1 and the second decode returns null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > 2048) sampleSize *= 2
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }.getOrNull()
}

/** generateFromImage as a suspend call: the colours, or null on failure. */
private suspend fun PaletteViewModel.awaitColorsFromImage(bytes: ByteArray, fileName: String, colorCount: Int): List<String>? =
    suspendCancellableCoroutine { continuation ->
        generateFromImage(bytes, fileName, colorCount, { continuation.resume(it) }, { continuation.resume(null) })
    }

/** downloadImage as a suspend call: the bytes, or null on failure. */
private suspend fun PaletteViewModel.awaitImageBytes(url: String): ByteArray? =
    suspendCancellableCoroutine { continuation ->
        downloadImage(url, { continuation.resume(it) }, { continuation.resume(null) })
    }

/**
 * Uploads [bitmap] (as JPEG) for [colorCount] colours; on success they become the palette
 * (extracted_colors_count) and the markers go where they are in the image, else [errorText].
 */
internal suspend fun generatePaletteFromBitmap(
    bitmap: Bitmap,
    fileName: String,
    colorCount: Int,
    errorText: String,
    context: Context,
    model: PaletteViewModel,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    selectedColorIndex: MutableState<Int>,
    markerPositions: MutableState<List<Offset>>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
) {
    // Encoding the bitmap is CPU work, so it runs on Dispatchers.Default rather than in the
    // caller's context.
    val bytes = withContext(Dispatchers.Default) { compressBitmap(bitmap) }
    // The requested count is clamped to 3..15 first, so 20 becomes 15 and 1 becomes 3.
    val colors = model.awaitColorsFromImage(bytes, fileName, colorCount.paletteSize())
    // A failed request (null) and an empty result both count as failure. The current palette and
    // markers stay as they were, and only the error is shown.
    if (colors.isNullOrEmpty()) {
        showLocalError(localError, localErrorKey, errorText)
        return
    }
    applyPalette(
        colors,
        context.getString(R.string.extracted_colors_count, colors.size),
        context,
        localError,
        localErrorKey,
        paletteColors,
        selectedColorIndex,
        markerPositions,
        statusMessage,
        statusMessageKey,
    )
    // Runs after applyPalette has cleared the old markers, using the same bitmap that was sent for
    // extraction.
    recalculateMarkers(bitmap, colors, markerPositions)
}

/**
 * Shows the image of [bytes], keeps it in [lastImageStorage] and extracts its palette; false when
 * the bytes are not an image (nothing changes then).
 */
internal suspend fun showImageAndGenerate(
    bytes: ByteArray,
    fileName: String,
    errorText: String,
    lastImageStorage: LastImageStorage,
    context: Context,
    model: PaletteViewModel,
    imageBitmap: MutableState<Bitmap?>,
    colorCount: MutableState<Int>,
    localError: MutableState<String?>,
    localErrorKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    selectedColorIndex: MutableState<Int>,
    markerPositions: MutableState<List<Offset>>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>,
): Boolean {
    val bitmap = decodeImageBytes(bytes) ?: return false
    // The new image makes the markers, the loupe's touch point and the loupe sample stale, since
    // they all referred to the old pixels.
    imageBitmap.value = bitmap
    markerPositions.value = emptyList()
    loupeTouchPosition.value = null
    loupeSample.value = null
    // The original bytes are stored, not the downscaled bitmap.
    lastImageStorage.save(bytes)
    // Extraction uses the downscaled bitmap and the colour count as it is at this moment.
    generatePaletteFromBitmap(
        bitmap, fileName, colorCount.value, errorText, context, model, localError, localErrorKey,
        paletteColors, selectedColorIndex, markerPositions, statusMessage, statusMessageKey,
    )
    // Returns true even if extraction failed, because that failure is already reported through
    // localError.
    return true
}

/** Asks the server again for the shown image's palette with the current colour count. */
internal fun recalculateFromCurrentImage(
    scope: CoroutineScope,
    imageBitmap: MutableState<Bitmap?>,
    lastImageStorage: LastImageStorage,
    context: Context,
    paletteViewModel: PaletteViewModel,
    isBusy: MutableState<Boolean>,
    localError: MutableState<String?>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    markerPositions: MutableState<List<Offset>>,
    selectedColorIndex: MutableState<Int>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>,
    colorCount: MutableState<Int>,
    localErrorKey: MutableState<Int>,
) {
    // With no image shown there is nothing to recalculate, and isBusy is left untouched.
    val bitmap = imageBitmap.value ?: return
    // Runs in the caller's scope, so cancelling that scope cancels the request, while the finally
    // block still clears isBusy.
    scope.launch {
        isBusy.value = true
        // The loupe reading is cleared before the request; the shown image itself stays.
        loupeTouchPosition.value = null
        loupeSample.value = null
        try {
            // The bitmap has no file name of its own here, so the fixed name "image.jpg" goes with
            // the JPEG upload.
            generatePaletteFromBitmap(
                bitmap, "image.jpg", colorCount.value, context.getString(R.string.extract_colors_failed),
                context, paletteViewModel, localError, localErrorKey, paletteColors, selectedColorIndex,
                markerPositions, statusMessage, statusMessageKey,
            )
        } finally {
            // The finally block clears the busy flag on success, failure or cancellation alike.
            isBusy.value = false
        }
    }
}

/** Fetches a recent upload's image from [url], shows it and extracts its palette. */
internal fun useRecentUpload(
    scope: CoroutineScope,
    context: Context,
    model: PaletteViewModel,
    isBusy: MutableState<Boolean>,
    localError: MutableState<String?>,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    paletteColors: MutableState<List<String>>,
    markerPositions: MutableState<List<Offset>>,
    selectedColorIndex: MutableState<Int>,
    loupeTouchPosition: MutableState<Offset?>,
    loupeSample: MutableState<SampledPoint?>,
    imageBitmap: MutableState<Bitmap?>,
    colorCount: MutableState<Int>,
    localErrorKey: MutableState<Int>,
    url: String,
    filename: String,
) {
    scope.launch {
        isBusy.value = true
        // One error text covers a failed download as well as bytes that do not decode as an image.
        val errorText = context.getString(R.string.error_generating_from_recent)
        try {
            val bytes = model.awaitImageBytes(url)
            // A failed download short-circuits and skips decoding. A failed extraction inside
            // showImageAndGenerate is reported there and still returns true. Only download or
            // decode failures reach the error below.
            val shown = bytes != null && showImageAndGenerate(
                bytes, filename, errorText, model.lastImageStorage, context, model, imageBitmap, colorCount,
                localError, localErrorKey, paletteColors, selectedColorIndex, markerPositions, statusMessage,
                statusMessageKey, loupeTouchPosition, loupeSample,
            )
            if (!shown) showLocalError(localError, localErrorKey, errorText)
        } finally {
            isBusy.value = false
        }
    }
}

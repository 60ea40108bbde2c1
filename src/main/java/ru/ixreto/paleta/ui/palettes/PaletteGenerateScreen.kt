/*
 * Builds the palette-generation screen. It keeps all of the screen's state holders in remember
 * slots and passes them, with the view model, to the body builder, which reads and writes them
 * directly. Picking an image reads its bytes on the IO dispatcher, finds a display name and hands
 * everything to showImageAndGenerate. Saving an export goes through a system create-document
 * picker, whose result callback takes the bytes from pendingExport. In IMAGE mode the last stored
 * image is decoded back on entry, and recent uploads are requested while the user is signed in;
 * the aspect ratio, fit metrics and a clamped selection index are recomputed on each
 * recomposition.
 */
package ru.ixreto.paleta.ui.palettes

import android.graphics.Bitmap
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.palette.PaletteExportFormat
import ru.ixreto.paleta.domain.model.PaletteExportFile
import ru.ixreto.paleta.ui.components.PaletaGradientBackground

/**
 * The generate screen of both routes: a random palette, or one extracted from a picked image with
 * the pipette on it. Holds every state the cards share; the body is PaletteGenerateScreenPaddingContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaletteGenerateScreen(
    model: PaletteViewModel,
    mode: PaletteGenerateScreenMode,
    onBack: () -> Unit,
    isLoggedIn: Boolean,
) {
    // Context is used both for resource strings and for the content resolver that reads picked
    // images.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val paletteState = model.uiState.collectAsState()
    // Every holder below uses plain remember, so all of them start over when the screen leaves
    // composition or the activity is recreated. In IMAGE mode the stored last image is what brings
    // the picture back.
    val paletteName = remember { mutableStateOf("") }
    val localError = remember { mutableStateOf<String?>(null) }
    // The key counters are bumped each time a message is set, so showing the same text twice still
    // yields a new state value for whatever displays it.
    val localErrorKey = remember { mutableStateOf(0) }
    // Five colours are requested from an image unless the user changes the count.
    val colorCount = remember { mutableStateOf(5) }
    val isBusy = remember { mutableStateOf(false) }
    val imageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val markerPositions = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val paletteColors = remember { mutableStateOf<List<String>>(emptyList()) }
    // This is an index into paletteColors. It can run past the end after a shorter palette
    // arrives, which is why safeSelectedIndex clamps it below.
    val selectedColorIndex = remember { mutableStateOf(0) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val statusMessageKey = remember { mutableStateOf(0) }
    val loupeTouchPosition = remember { mutableStateOf<Offset?>(null) }
    val loupeSample = remember { mutableStateOf<SampledPoint?>(null) }
    // Stays IntSize.Zero until the image box reports its measured size, and feeds
    // calculateImageFitMetrics.
    val imageBoxSize = remember { mutableStateOf(IntSize.Zero) }
    val isDraggingPipette = remember { mutableStateOf(false) }
    // Starts at the first PaletteExportFormat entry.
    val selectedFormat = remember { mutableStateOf(PaletteExportFormat.entries.first()) }
    // Holds the built export file from the launch of the save picker until its result; the result
    // callback reads it to know what to write.
    val pendingExport = remember { mutableStateOf<PaletteExportFile?>(null) }

    // A null uri means the picker was dismissed, and nothing changes.
    val pickImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            scope.launch {
                // isBusy stays true through reading, naming and generation, and the finally block
                // clears it even if a step throws.
                isBusy.value = true
                try {
                    // Reading runs on the IO dispatcher, and any exception becomes null, which
                    // ends in the read_image_failed error.
                    val bytes = withContext(Dispatchers.IO) { runCatching { readImageBytes(context, uri) }.getOrNull() }
                    // The name falls back in order: the provider's DISPLAY_NAME column, then the
                    // uri's last path segment, then image.jpg. For example, a uri ending in
                    // /images/42 with no display name gives 42. A query that throws counts as no
                    // name.
                    val fileName = runCatching {
                        // use closes the cursor; an empty cursor gives null and moves on to the
                        // next fallback.
                        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                    }.getOrNull() ?: uri.lastPathSegment ?: "image.jpg"
                    // The && keeps showImageAndGenerate from running when the bytes are null. It
                    // receives extract_colors_failed as its own message, along with all the state
                    // holders it updates.
                    val shown = bytes != null && showImageAndGenerate(
                        bytes, fileName, context.getString(R.string.extract_colors_failed), model.lastImageStorage,
                        context, model, imageBitmap, colorCount, localError, localErrorKey, paletteColors,
                        selectedColorIndex, markerPositions, statusMessage, statusMessageKey, loupeTouchPosition,
                        loupeSample,
                    )
                    // Unreadable bytes and a false result from showImageAndGenerate both end in
                    // this one message.
                    if (!shown) showLocalError(localError, localErrorKey, context.getString(R.string.read_image_failed))
                } finally {
                    isBusy.value = false
                }
            }
        }
    }

    val createDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val payload = pendingExport.value
        // A dismissed picker and a missing payload both count as cancelled: the pending file is
        // dropped and the status banner says so.
        if (uri == null || payload == null) {
            pendingExport.value = null
            statusMessage.value = context.getString(R.string.export_canceled)
            statusMessageKey.value += 1
        } else {
            scope.launch {
                // saveExportFile writes the payload to the chosen uri. It also receives both
                // banner states and pendingExport, so it reports the outcome itself.
                saveExportFile(context, uri, payload, statusMessage, statusMessageKey, localError, pendingExport, localErrorKey)
            }
        }
    }

    // The image screen brings back the last image it showed, and the signed-in user's uploads.
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition; the null check keeps an image already
        // on screen from being replaced.
        if (mode == PaletteGenerateScreenMode.IMAGE && imageBitmap.value == null) {
            val bytes = model.lastImageStorage.read()
            if (bytes != null) {
                // Only the bitmap is restored here, and paletteColors stays empty until a new
                // generation runs.
                val bitmap = decodeImageBytes(bytes)
                if (bitmap != null) {
                    imageBitmap.value = bitmap
                    statusMessage.value = context.getString(R.string.last_image_restored)
                    statusMessageKey.value += 1
                } else {
                    // Stored bytes that no longer decode produce an error instead of a blank
                    // image.
                    showLocalError(localError, localErrorKey, context.getString(R.string.last_image_restore_failed))
                }
            }
        }
    }
    // Keyed on isLoggedIn, so signing in while this screen is open requests the uploads again.
    // loadRecentUploads itself also returns early while the view model is not signed in.
    LaunchedEffect(isLoggedIn) {
        if (mode == PaletteGenerateScreenMode.IMAGE && isLoggedIn) model.loadRecentUploads()
    }

    val bitmap = imageBitmap.value
    // This is width over height, guarded against a missing or zero-sized bitmap. A 1920×1080 image
    // gives about 1.78, and no image gives 1.
    val imageAspectRatio = if (bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
        bitmap.width.toFloat() / bitmap.height
    } else {
        1f
    }
    // Recomputed on every recomposition from the measured box and the aspect ratio.
    val fitMetrics = calculateImageFitMetrics(imageBoxSize.value, imageAspectRatio)
    // coerceIn needs min ≤ max, so lastIndex is floored at 0. With five colours an index of 7
    // becomes 4, and an empty list pins the index to 0.
    val safeSelectedIndex = selectedColorIndex.value.coerceIn(0, paletteColors.value.lastIndex.coerceAtLeast(0))
    val hasPalette = paletteColors.value.isNotEmpty()
    // Without a palette, the selected hex falls back to #000000.
    val selectedHex = paletteColors.value.getOrNull(safeSelectedIndex) ?: "#000000"

    // The scaffold and the top bar are transparent, so this gradient shows behind the whole
    // screen.
    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        // The body calls PaletteGenerateScreenPaddingContent with every state holder, then invokes
        // the function it returns with the scaffold padding.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.generate_palette_title)) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // The auto-mirrored arrow flips in right-to-left layouts.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        titleContentColor = MaterialTheme.colorScheme.onBackground,
                        navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    ),
                )
            },
        ) { padding ->
            PaletteGenerateScreenPaddingContent(
                mode = mode,
                bitmap = bitmap,
                hasPalette = hasPalette,
                selectedHex = selectedHex,
                context = context,
                paletteNameState = paletteName,
                localErrorState = localError,
                colorCountState = colorCount,
                pickImageLauncher = pickImageLauncher,
                scope = scope,
                lastImageStorage = model.lastImageStorage,
                paletteViewModel = model,
                isBusyState = isBusy,
                imageBitmapState = imageBitmap,
                markerPositionsState = markerPositions,
                localErrorKeyState = localErrorKey,
                paletteColorsState = paletteColors,
                selectedColorIndexState = selectedColorIndex,
                statusMessageState = statusMessage,
                statusMessageKeyState = statusMessageKey,
                loupeTouchPositionState = loupeTouchPosition,
                loupeSampleState = loupeSample,
                paletteState = paletteState,
                imageAspectRatio = imageAspectRatio,
                fitMetrics = fitMetrics,
                safeSelectedIndex = safeSelectedIndex,
                imageBoxSizeState = imageBoxSize,
                isDraggingPipetteState = isDraggingPipette,
                clipboard = clipboard,
                createDocumentLauncher = createDocumentLauncher,
                selectedFormatState = selectedFormat,
                pendingExportState = pendingExport,
                isAuthenticated = isLoggedIn,
            )(padding)
        }
    }
}

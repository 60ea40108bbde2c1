/*
 * Completes an export by passing the payload to writeExportFile and turning the returned Result
 * into updates of the shared banner and pending-export states.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.ixreto.paleta.R
import ru.ixreto.paleta.domain.model.PaletteExportFile

// Writes the export to the chosen document and reports the outcome through the banner states.
internal suspend fun saveExportFile(
    context: Context,
    outputUri: Uri,
    payload: PaletteExportFile,
    statusMessage: MutableState<String?>,
    statusMessageKey: MutableState<Int>,
    localError: MutableState<String?>,
    pendingExport: MutableState<PaletteExportFile?>,
    localErrorKey: MutableState<Int>
) {
    writeExportFile(context, outputUri, payload)
        .onSuccess {
            setStatusMessage(statusMessage, context.getString(R.string.file_saved, payload.fileName))
            // The key goes up by one on every success, for example from 3 to 4, even when the same
            // file name is saved again and the message text is unchanged.
            setStatusMessageKey(statusMessageKey, statusMessageKeyValue(statusMessageKey) + 1)
            // Any earlier error is cleared so it no longer shows beside the success message.
            setLocalError(localError, null)
            setPendingExport(pendingExport, null)
        }.onFailure { throwable ->
            setLocalError(
                localError,
                throwable.message ?: context.getString(R.string.export_error_generic)
            )
            setLocalErrorKey(localErrorKey, localErrorKeyValue(localErrorKey) + 1)
            // The pending export is dropped on failure too, so a failed write leaves no payload
            // pending.
            setPendingExport(pendingExport, null)
        }
}

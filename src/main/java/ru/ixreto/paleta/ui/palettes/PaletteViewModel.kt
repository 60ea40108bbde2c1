/*
 * Holds the palette list state and runs every repository call in viewModelScope, publishing each
 * result as a copy of one PaletteUiState in a StateFlow. Loading depends on the signed-in flag set
 * by setGuestMode. The single loadJob is cancelled before a new load starts, so an older response
 * can't overwrite a newer one. Deletes, edits and creates change the local list only after the
 * repository reports success, and most of them then set an info message; failures set an error
 * string instead. Image upload, download and export hand their results to callbacks instead of the
 * state.
 */
package ru.ixreto.paleta.ui.palettes

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ixreto.paleta.R
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.core.palette.PaletteExporter
import ru.ixreto.paleta.core.storage.LastImageStorage
import ru.ixreto.paleta.data.repository.PaletteRepository
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.PaletteExportFile

/**
 * Built through factory; context is used only to resolve string resources.
 */
class PaletteViewModel(
    private val paletteRepository: PaletteRepository,
    val lastImageStorage: LastImageStorage,
    private val context: Context,
) : ViewModel() {
    /**
     * Every change goes through update with copy, which applies atomically, so coroutines
     * finishing together don't drop each other's fields.
     */
    private val _uiState = MutableStateFlow(PaletteUiState())
    val uiState: StateFlow<PaletteUiState> = _uiState.asStateFlow()

    // Guests and signed-out users have no palettes on the server, so nothing is loaded for them.
    private var isSignedIn = false
    /**
     * The running list load or offline probe; cancelling it before starting another keeps a stale
     * result from landing after a newer one.
     */
    private var loadJob: Job? = null

    /**
     * Does nothing while signed out. It marks loading and clears the error before the request,
     * then on success writes the list and clears the offline flag.
     */
    fun loadPalettes() {
        if (!isSignedIn) return
        loadJob?.cancel()
        _uiState.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            paletteRepository.listPalettes().fold(
                onSuccess = { palettes -> _uiState.update { it.copy(isLoading = false, palettes = palettes, isOffline = false) } },
                // No connection shows the offline banner instead of an error; the last list stays.
                onFailure = { e ->
                    val offline = e is IOException
                    _uiState.update { it.copy(isLoading = false, isOffline = offline, error = if (offline) null else text(R.string.error_loading)) }
                },
            )
        }
    }

    /**
     * Same as loadPalettes, including the signed-in check.
     */
    fun refresh() = loadPalettes()

    /**
     * The flag is recorded first because loadPalettes checks it.
     */
    fun setGuestMode(isGuest: Boolean, isSignedIn: Boolean) {
        this.isSignedIn = isSignedIn
        if (isSignedIn) {
            loadPalettes()
        } else {
            // When signed out, the load is stopped and the palettes, uploads and error are cleared
            // before the probe below.
            loadJob?.cancel()
            _uiState.update { it.copy(isLoading = false, palettes = emptyList(), recentUploads = emptyList(), error = null) }
            // Only a server that can't be reached tells; PaletaApp turns that into guest mode at start.
            loadJob = viewModelScope.launch {
                // This probe can only set isOffline, never clear it; a later successful
                // loadPalettes clears it.
                paletteRepository.listPalettes().onFailure { e -> if (e is IOException) _uiState.update { it.copy(isOffline = true) } }
            }
        }
    }

    /**
     * Searches only the loaded list, so it returns null before the first load or after the palette
     * is deleted.
     */
    fun paletteById(id: Long): Palette? = _uiState.value.palettes.firstOrNull { it.id == id }

    /**
     * The palette leaves the local list only after the server confirms, and onSuccess runs after
     * that state update.
     */
    fun deletePalette(id: Long, onSuccess: () -> Unit = {}) {
        _uiState.update { it.copy(error = null) }
        viewModelScope.launch {
            paletteRepository.deletePalette(id).fold(
                onSuccess = {
                    _uiState.update { state ->
                        state.copy(palettes = state.palettes.filterNot { it.id == id }, infoMessage = text(R.string.palette_deleted))
                    }
                    onSuccess()
                },
                onFailure = { showError(R.string.error_deleting) },
            )
        }
    }

    /**
     * Clears the error, then saves through savePalette and adds the saved message on success. The
     * message savePalette passes to onError is dropped in favour of error_creating.
     */
    fun createPalette(name: String, colors: List<String>, onSuccess: () -> Unit) {
        _uiState.update { it.copy(error = null) }
        savePalette(
            name = name,
            colors = colors,
            onSuccess = {
                _uiState.update { it.copy(infoMessage = text(R.string.palette_saved)) }
                onSuccess()
            },
            onError = { showError(R.string.error_creating) },
        )
    }

    /**
     * The name is trimmed. On success the returned palette replaces the entry with the same id,
     * and if no entry matches, the list is unchanged.
     */
    fun savePaletteChanges(paletteId: Long, name: String, colors: List<String>, onSuccess: () -> Unit) {
        _uiState.update { it.copy(error = null) }
        viewModelScope.launch {
            paletteRepository.updatePalette(paletteId, name.trim(), colors).fold(
                onSuccess = { saved ->
                    _uiState.update { state ->
                        state.copy(
                            palettes = state.palettes.map { if (it.id == saved.id) saved else it },
                            infoMessage = text(R.string.palette_saved),
                        )
                    }
                    onSuccess()
                },
                onFailure = { showError(R.string.error_saving) },
            )
        }
    }

    /** The file bytes are built off the main thread; any failure is reported as the generic export error. */
    fun exportPalette(
        name: String,
        colors: List<String>,
        extension: String,
        onReady: (PaletteExportFile) -> Unit,
        onError: (String) -> Unit,
    ) {
        // The file is built on Dispatchers.Default; afterwards onReady or onError is called back
        // in the view model's scope.
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.Default) { PaletteExporter.export(name, colors, extension) } }
                .onSuccess(onReady)
                .onFailure { onError(text(R.string.export_error_generic)) }
        }
    }

    /**
     * Failures are ignored, and the previous uploads stay.
     */
    fun loadRecentUploads() {
        if (!isSignedIn) return
        viewModelScope.launch {
            paletteRepository.recentUploads().onSuccess { uploads -> _uiState.update { it.copy(recentUploads = uploads) } }
        }
    }

    fun generateFromImage(
        bytes: ByteArray,
        fileName: String,
        colorCount: Int,
        onSuccess: (List<String>) -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            // The colours go to onSuccess before the uploads are reloaded.
            paletteRepository.uploadImage(bytes, fileName, colorCount).fold(
                onSuccess = { colors ->
                    onSuccess(colors)
                    // The new upload heads the recent list.
                    loadRecentUploads()
                },
                onFailure = { onError(text(R.string.error_generating)) },
            )
        }
    }

    fun downloadImage(url: String, onSuccess: (ByteArray) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // The downloaded bytes go straight to onSuccess; any failure becomes the
            // error_generating_from_recent message.
            paletteRepository.downloadImage(url).fold(
                onSuccess = onSuccess,
                onFailure = { onError(text(R.string.error_generating_from_recent)) },
            )
        }
    }

    /** Creates the palette on the server and adds it to the list. */
    fun savePalette(name: String, colors: List<String>, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The name is trimmed and the new palette is put at the top of the list; no info message
        // is set here.
        viewModelScope.launch {
            paletteRepository.createPalette(name.trim(), colors).fold(
                onSuccess = { created ->
                    _uiState.update { it.copy(palettes = listOf(created) + it.palettes) }
                    onSuccess()
                },
                onFailure = { onError(text(R.string.error_creating)) },
            )
        }
    }

    /** Called by the screen that has shown [PaletteUiState.infoMessage]. */
    fun clearInfoMessage() = _uiState.update { it.copy(infoMessage = null) }

    private fun text(resId: Int): String = context.getString(resId)

    /**
     * PaletteListScreen copies this error field into its error banner.
     */
    private fun showError(resId: Int) = _uiState.update { it.copy(error = text(resId)) }

    companion object {
        /**
         * Takes the repository, the image storage and the context from the AppContainer.
         */
        fun factory(container: AppContainer): ViewModelProvider.Factory = viewModelFactory {
            initializer { PaletteViewModel(container.paletteRepository, container.lastImageStorage, container.context) }
        }
    }
}

package ru.ixreto.paleta.ui.palettes

import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.domain.model.RecentUpload

/**
 * Defaults describe an idle, empty, online screen; a null error means none.
 */
data class PaletteUiState(
    val isLoading: Boolean = false,
    val palettes: List<Palette> = emptyList(),
    val recentUploads: List<RecentUpload> = emptyList(),
    val error: String? = null,
    val isOffline: Boolean = false,
    // A status for the list after an action done elsewhere (palette_saved, palette_deleted).
    val infoMessage: String? = null,
)

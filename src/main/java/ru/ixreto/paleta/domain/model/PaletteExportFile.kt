package ru.ixreto.paleta.domain.model

/**
 * An exported palette ready to be written to a file.
 */
class PaletteExportFile(val fileName: String, val mimeType: String, val bytes: ByteArray)

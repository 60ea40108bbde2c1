/*
 * Export formats, each with the extension PaletteExporter matches input against and the MIME type
 * it reports.
 */
package ru.ixreto.paleta.core.palette

enum class PaletteExportFormat(val ext: String, val mimeType: String) {
    JSON("json", "application/json"),
    CSS("css", "text/css"),
    SCSS("scss", "text/x-scss"),
    CSV("csv", "text/csv"),
    TXT("txt", "text/plain"),
    GPL("gpl", "text/plain"),
    SVG("svg", "image/svg+xml"),
    PNG("png", "image/png"),
}

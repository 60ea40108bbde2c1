/*
 * Turns a named palette into the bytes of one export file. export resolves the format from the
 * extension and validates every colour, normalising it to upper-case "#RRGGBB". Text formats are
 * rendered and encoded as UTF-8, while PNG is drawn as swatches by pngBytes. The returned file
 * name is built from the palette name and the format's extension.
 */
package ru.ixreto.paleta.core.palette

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import ru.ixreto.paleta.domain.model.PaletteExportFile

object PaletteExporter {
    /** Throws IllegalArgumentException for an unknown extension or a colour that is not hex. */
    fun export(name: String, colors: List<String>, extension: String): PaletteExportFile {
        // The match ignores case, surrounding spaces and one leading dot, so " .PNG" resolves to
        // PNG.
        val format = PaletteExportFormat.entries.firstOrNull { it.ext.equals(extension.trim().removePrefix("."), ignoreCase = true) }
            ?: throw IllegalArgumentException("Unknown export format: $extension")
        // All colours are checked before any output is built, so one bad colour such as "#12G"
        // fails the whole export; "#abc" ends up as "#AABBCC" in hexes.
        val ints = colors.map { ColorTools.hexToColorInt(it) ?: throw IllegalArgumentException("Invalid colour: $it") }
        val hexes = ints.map { ColorTools.colorIntToHex(it) }
        // Comments and titles get the name on one line.
        val title = name.trim().replace(Regex("\\s+"), " ")
        val text = when (format) {
            PaletteExportFormat.JSON -> buildJsonObject {
                put("name", name)
                putJsonArray("colors") { hexes.forEach { add(it) } }
            }.toString()
            PaletteExportFormat.CSS -> "/* ${title.replace("*/", "* /")} */\n:root {\n" +
                hexes.mapIndexed { i, hex -> "  --color-${i + 1}: $hex;\n" }.joinToString("") + "}\n"
            PaletteExportFormat.SCSS -> "// $title\n" + hexes.mapIndexed { i, hex -> "\$color-${i + 1}: $hex;\n" }.joinToString("")
            PaletteExportFormat.CSV -> {
                // CSV quoting doubles inner quotes: He said "hi" becomes "He said ""hi""", and the
                // name is repeated on every row.
                val quoted = "\"" + title.replace("\"", "\"\"") + "\""
                "name,index,hex\n" + hexes.mapIndexed { i, hex -> "$quoted,${i + 1},$hex\n" }.joinToString("")
            }
            PaletteExportFormat.TXT -> title + "\n" + hexes.joinToString("") { "$it\n" }
            // Each GPL row holds three decimal channels and then the hex: #FF8000 gives "255 128
            // 0\t#FF8000".
            PaletteExportFormat.GPL -> "GIMP Palette\nName: $title\nColumns: ${hexes.size}\n#\n" +
                ints.zip(hexes).joinToString("") { (c, hex) -> "${c shr 16 and 0xFF} ${c shr 8 and 0xFF} ${c and 0xFF}\t$hex\n" }
            PaletteExportFormat.SVG -> {
                // '&' is escaped first, so the '&' inside the entities added after it is not
                // escaped again.
                val escaped = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"${80 * hexes.size}\" height=\"80\">\n" +
                    "  <title>$escaped</title>\n" +
                    hexes.mapIndexed { i, hex -> "  <rect x=\"${80 * i}\" y=\"0\" width=\"80\" height=\"80\" fill=\"$hex\"/>\n" }.joinToString("") +
                    "</svg>\n"
            }
            // PNG has no text form; the null makes the next line fall back to pngBytes.
            PaletteExportFormat.PNG -> null
        }
        val bytes = text?.toByteArray(Charsets.UTF_8) ?: pngBytes(ints)
        // Each run of characters other than letters, digits, '_' and '-' becomes one '_', then
        // edge underscores are trimmed: "My palette!" gives "My_palette", and "!!!" falls back to
        // "palette".
        val baseName = name.trim().replace(Regex("[^\\p{L}\\p{N}_-]+"), "_").trim('_').ifBlank { "palette" }
        return PaletteExportFile("$baseName.${format.ext}", format.mimeType, bytes)
    }

    /** One 100x100 square per colour in a row. */
    private fun pngBytes(colors: List<Int>): ByteArray {
        // Bitmap.createBitmap rejects a zero width, so an empty colour list still yields a blank
        // 100x100 image.
        val bitmap = Bitmap.createBitmap(100 * colors.size.coerceAtLeast(1), 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        colors.forEachIndexed { i, color ->
            paint.color = color
            canvas.drawRect(100f * i, 0f, 100f * (i + 1), 100f, paint)
        }
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            // The pixels are already compressed into the stream at this point, so the bitmap's
            // memory can be released before the bytes are returned.
            bitmap.recycle()
            out.toByteArray()
        }
    }
}

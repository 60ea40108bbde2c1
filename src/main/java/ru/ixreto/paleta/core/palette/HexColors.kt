package ru.ixreto.paleta.core.palette

object HexColors {
    /** Splits on commas, semicolons and whitespace; empty parts are skipped. */
    fun parse(input: String): List<String>? = normalize(input.split(Regex("[,;\\s]+")).filter { it.isNotEmpty() })

    /** Null when any colour is not valid hex or the count is outside 3..15. */
    fun normalize(colors: List<String>): List<String>? {
        if (colors.size !in 3..15) return null
        return colors.map { hex -> ColorTools.hexToColorInt(hex)?.let(ColorTools::colorIntToHex) ?: return null }
    }
}

package ru.ixreto.paleta.core.palette

object ColorTools {
    /**
     * Accepts "#RGB", "#RRGGBB" or the same without '#', in any case. Returns an opaque ARGB int,
     * or null when the text is not such a colour.
     */
    fun hexToColorInt(hex: String): Int? {
        val digits = hex.trim().removePrefix("#")
        if (digits.isEmpty() || !digits.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' }) return null
        val full = when (digits.length) {
            3 -> digits.map { "$it$it" }.joinToString("")
            6 -> digits
            else -> return null
        }
        return (0xFF000000 or full.toLong(16)).toInt()
    }

    /** Alpha is dropped: the result is always "#RRGGBB" in upper case. */
    fun colorIntToHex(color: Int): String = String.format("#%06X", color and 0xFFFFFF)
}

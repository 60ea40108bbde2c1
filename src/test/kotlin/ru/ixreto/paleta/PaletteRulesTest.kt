/*
 * Checks the palette rules that need no screen: list filtering and sorting, hex parsing and
 * normalising, colour harmonies, random palettes and every export format. It runs under
 * Robolectric with native graphics, so android.graphics.Color gives real HSV values and
 * BitmapFactory decodes the exported PNG into real pixels.
 */
package ru.ixreto.paleta

import android.graphics.BitmapFactory
import android.graphics.Color
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.ixreto.paleta.core.palette.ColorHarmonies
import ru.ixreto.paleta.core.palette.ColorTools
import ru.ixreto.paleta.core.palette.HarmonyType.*
import ru.ixreto.paleta.core.palette.HexColors
import ru.ixreto.paleta.core.palette.PaletteExporter
import ru.ixreto.paleta.core.palette.RandomPaletteGenerator
import ru.ixreto.paleta.domain.model.Palette
import ru.ixreto.paleta.ui.palettes.PaletteSortMode
import ru.ixreto.paleta.ui.palettes.filterAndSortPalettes

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaletteRulesTest {
    /**
     * Upper-case six-digit form, the form that parse and export are expected to produce.
     */
    private val rgb = listOf("#FF0000", "#00FF00", "#0000FF")

    /**
     * Gives hue in degrees, then saturation and value from 0 to 1. The !! fails the test on a hex
     * that does not parse.
     */
    private fun hsv(hex: String) = FloatArray(3).also { Color.colorToHSV(ColorTools.hexToColorInt(hex)!!, it) }

    @Test
    fun listFilterAndSort() {
        // Berry is one second newer than Sea and autumn is the oldest. By colour count, Sea has 3,
        // Berry 4 and autumn 5.
        val palettes = listOf(
            Palette(1, "Sea", rgb, "2024-05-01T10:00:00Z"),
            Palette(2, "autumn", rgb + rgb.take(2), "2023-12-31T23:59:59Z"),
            Palette(3, "Berry", rgb + "#FFFFFF", "2024-05-01T10:00:01Z"),
        )
        fun ids(query: String, count: Int?, mode: PaletteSortMode) = filterAndSortPalettes(palettes, query, count, mode).map { it.id }
        // NEWEST tells Berry from Sea by a single second, giving 3, 1, 2.
        assertEquals(listOf(3L, 1L, 2L), ids("", null, PaletteSortMode.NEWEST))
        assertEquals(listOf(2L, 1L, 3L), ids("", null, PaletteSortMode.OLDEST))
        // NAME_ASC ignores case: autumn, Berry, Sea.
        assertEquals(listOf(2L, 3L, 1L), ids("", null, PaletteSortMode.NAME_ASC))
        assertEquals(listOf(1L, 3L, 2L), ids("", null, PaletteSortMode.NAME_DESC))
        // Colour counts 3, 4 and 5 give Sea, Berry, autumn.
        assertEquals(listOf(1L, 3L, 2L), ids("", null, PaletteSortMode.COLORS_ASC))
        assertEquals(listOf(2L, 3L, 1L), ids("", null, PaletteSortMode.COLORS_DESC))
        // The query is trimmed and matched ignoring case, so "  UTU " finds "autumn".
        assertEquals(listOf(2L), ids("  UTU ", null, PaletteSortMode.NEWEST))
        // The count filter is exact: 4 matches only Berry.
        assertEquals(listOf(3L), ids("", 4, PaletteSortMode.NEWEST))
        // Both filters apply together: "r" matches only Berry, whose 4 colours fail the count of
        // 3.
        assertEquals(emptyList<Long>(), ids("r", 3, PaletteSortMode.NEWEST))
    }

    @Test
    fun colorToolsHex() {
        // Short form doubles each digit and adds full alpha: #abc becomes 0xFFAABBCC.
        assertEquals(0xFFAABBCC.toInt(), ColorTools.hexToColorInt("#abc"))
        // Surrounding blanks are trimmed and the # is optional.
        assertEquals(0xFF12AB3F.toInt(), ColorTools.hexToColorInt(" 12ab3F "))
        // Empty, a lone #, five or seven digits, non-hex and inner blanks all give null; each
        // string is its own failure message.
        listOf("", "#", "#12345", "#1234567", "#GGGGGG", "12 345").forEach { assertNull(it, ColorTools.hexToColorInt(it)) }
        // The alpha byte is dropped and digits come out upper case: 0x800A0B0C gives #0A0B0C.
        assertEquals("#0A0B0C", ColorTools.colorIntToHex(0x800A0B0C.toInt()))
    }

    @Test
    fun hexColorsParseAndNormalize() {
        // Commas, semicolons and newlines all separate entries, and short or #-less forms come out
        // as #RRGGBB.
        assertEquals(rgb + "#AABBCC", HexColors.parse(" #f00, 00ff00;#0000FF\n #abc "))
        // Two colours are too few and give null.
        assertNull(HexColors.parse("#f00, #0f0"))
        // One bad entry makes the whole parse null.
        assertNull(HexColors.parse("#f00, #0f0, nope"))
        // Fifteen colours pass and sixteen give null.
        assertEquals(15, HexColors.normalize(List(15) { "#123" })?.size)
        assertNull(HexColors.normalize(List(16) { "#123" }))
    }

    @Test
    fun harmoniesFromRedBase() {
        // Rounds, then takes modulo 360, so a hue that rounds to 360 counts as 0.
        fun hues(colors: List<String>) = colors.map { hsv(it)[0].roundToInt() % 360 }
        // From a red base, analogous alternates -30 and +30 degrees, then -60 and +60, giving 0,
        // 330, 30, 300, 60. Each type is asked for exactly as many colours as it has expected
        // hues.
        mapOf(
            ANALOGOUS to listOf(0, 330, 30, 300, 60), COMPLEMENTARY to listOf(0, 180), TRIADIC to listOf(0, 120, 240),
            SPLIT_COMPLEMENTARY to listOf(0, 150, 210), SQUARE to listOf(0, 90, 180, 270), TETRADIC to listOf(0, 60, 180, 240),
        ).forEach { (type, expected) -> assertEquals(type.name, expected, hues(ColorHarmonies.generate(type, "#FF0000", expected.size))) }
        // A second round repeats the hues a step darker, or lighter from a dark base.
        assertEquals(0.9f, hsv(ColorHarmonies.generate(TRIADIC, "#FF0000", 4)[3])[2], 0.01f)
        // #330000 has value 0.2, so the repeat goes a step of 0.1 lighter to 0.3. From #FF0000,
        // with value 1, the step goes darker to 0.9.
        assertEquals(0.3f, hsv(ColorHarmonies.generate(TRIADIC, "#330000", 4)[3])[2], 0.01f)
        // Drops the hue, leaving saturation and value pairs.
        fun sv(colors: List<String>) = colors.flatMap { hsv(it).drop(1) }
        val mono = ColorHarmonies.generate(MONOCHROMATIC, "#FF0000", 4)
        assertEquals(listOf(0, 0, 0, 0), hues(mono))
        // Monochromatic keeps hue 0. Its saturation and value pairs are (1, 1), (0.9, 0.4375),
        // (0.8, 0.625), (0.7, 0.8125): saturation falls by 0.1 while value rises by 0.1875.
        sv(mono).zip(listOf(1f, 1f, .9f, .4375f, .8f, .625f, .7f, .8125f)).forEach { (a, e) -> assertEquals(e, a, 0.01f) }
        val seq = ColorHarmonies.generate(SEQUENTIAL, "#FF0000", 4)
        // Sequential pairs are (1, 1), (1, 0.2), (0.7, 0.6), (0.4, 1).
        sv(seq).zip(listOf(1f, 1f, 1f, .2f, .7f, .6f, .4f, 1f)).forEach { (a, e) -> assertEquals(e, a, 0.01f) }
        val random = ColorHarmonies.generate(RANDOM, "#808080", 5)
        // The base comes first unchanged. Every other colour has saturation 0.4 and value 0.5, so
        // only the hue is left unchecked.
        assertEquals("#808080", random[0])
        sv(random.drop(1)).chunked(2).forEach { (s, v) -> assertEquals(0.4f, s, 0.01f); assertEquals(0.5f, v, 0.01f) }
        // A base that does not parse, or a count of 0, gives an empty list rather than an
        // exception.
        assertEquals(emptyList<String>(), ColorHarmonies.generate(TRIADIC, "#zz", 3))
        assertEquals(emptyList<String>(), ColorHarmonies.generate(TRIADIC, "#FF0000", 0))
    }

    @Test
    fun randomCounts() {
        // A negative count gives an empty list.
        assertEquals(emptyList<String>(), RandomPaletteGenerator.generate(-1))
        val colors = RandomPaletteGenerator.generate(15)
        assertEquals(15, colors.size)
        // Each colour is # plus six upper-case hex digits.
        assertTrue(colors.all { Regex("#[0-9A-F]{6}").matches(it) })
    }

    @Test
    fun exportFormats() {
        // Mixed-case and short-form colours check that every format normalises them to rgb.
        fun export(ext: String) = PaletteExporter.export("Sea & Sun", listOf("#f00", "#00FF00", "#0000ff"), ext)
        fun text(ext: String) = export(ext).bytes.toString(Charsets.UTF_8)
        // The extension is trimmed of its dot and lower-cased, and the run " & " in the name
        // becomes one underscore: Sea_Sun.json.
        assertEquals("Sea_Sun.json", export(".JSON").fileName)
        val json = Json.parseToJsonElement(text("json")).jsonObject
        assertEquals("Sea & Sun", json["name"]!!.jsonPrimitive.content)
        assertEquals(rgb, json["colors"]!!.jsonArray.map { it.jsonPrimitive.content })
        // CSS custom properties are numbered from 1 under :root, below a comment holding the name.
        assertEquals("/* Sea & Sun */\n:root {\n" + rgb.mapIndexed { i, c -> "  --color-${i + 1}: $c;\n" }.joinToString("") + "}\n", text("css"))
        assertEquals("// Sea & Sun\n" + rgb.mapIndexed { i, c -> "\$color-${i + 1}: $c;\n" }.joinToString(""), text("scss"))
        // The CSV name field is quoted, and the index starts at 1.
        assertEquals("name,index,hex\n" + rgb.mapIndexed { i, c -> "\"Sea & Sun\",${i + 1},$c\n" }.joinToString(""), text("csv"))
        assertEquals("Sea & Sun\n" + rgb.joinToString("") { "$it\n" }, text("txt"))
        // Each GPL line gives decimal RGB, a tab, then hex. Columns equals the colour count.
        assertEquals("GIMP Palette\nName: Sea & Sun\nColumns: 3\n#\n255 0 0\t#FF0000\n0 255 0\t#00FF00\n0 0 255\t#0000FF\n", text("gpl"))
        // Parsing the SVG as XML shows the & in the name is escaped; the title reads back as the
        // plain name.
        val svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export("svg").bytes.inputStream())
        assertEquals("Sea & Sun", svg.getElementsByTagName("title").item(0).textContent)
        val rects = svg.getElementsByTagName("rect")
        assertEquals(rgb, List(rects.length) { rects.item(it).attributes.getNamedItem("fill").nodeValue })
        val png = export("png").bytes.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The PNG is 300 by 100 pixels for three colours, one 100-pixel stripe each.
        assertEquals(300 to 100, png.width to png.height)
        // Samples the middle of each stripe at x 50, 150 and 250, row 50.
        assertEquals(rgb.map { ColorTools.hexToColorInt(it) }, listOf(50, 150, 250).map { png.getPixel(it, 50) })
        // An unknown format and a colour that does not parse both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { export("bmp") }
        assertThrows(IllegalArgumentException::class.java) { PaletteExporter.export("x", listOf("nope"), "json") }
    }
}

/*
 * Tests the palette editor through the UI, using seed, serverPalettes and other helpers inherited
 * from PaletteJobs. It covers creating a palette with a chosen colour count, the guest block on
 * saving, and editing the name and colours with hex checks. It also covers deleting, the gradient,
 * harmony and colour-wheel tools, and export in a chosen format. Results are checked against
 * serverPalettes and, for export, against PaletteExporter's bytes.
 */
package ru.ixreto.paleta

import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixreto.paleta.core.palette.PaletteExporter

class PaletteEditorJobsTest : PaletteJobs() {

    /**
     * Collects the text of every node that is exactly a hex colour, in semantics order, as the
     * editor's current colours.
     */
    private fun editorColors() = compose.onAllNodes(SemanticsMatcher("a colour chip") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("#[0-9A-F]{6}").matches(it.text) }
    }).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].first().text }

    /**
     * Reads the colours field's editable text, which the tests compare as a comma-joined string
     * without spaces.
     */
    private fun colorsField() = find(hasText(text(R.string.palette_colors_hint)) and hasSetTextAction())
        .fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /**
     * With no arguments the palette is seeded with rgb; the seeded palette is returned so tests
     * can compare against it after launch.
     */
    private fun openEditor(vararg colors: String) = seed("Dusk", colors.toList().ifEmpty { rgb }).also {
        launch()
        click(R.string.edit)
        waitForId(R.string.palette_editor_subtitle)
    }

    @Test
    fun createSavesToServer() {
        signUp()
        launch()
        click(R.string.new_palette)
        waitForId(R.string.palette_editor_subtitle_create)
        // A new palette starts with five colours.
        assertEquals(5, editorColors().size)
        find(hasText(text(R.string.color_count_hint)) and hasClickAction()).performClick()
        clickText("3")
        compose.waitUntil(5_000) { editorColors().size == 3 }
        val colors = editorColors()
        click(R.string.save_palette)
        // Saving without a name shows the name-required message.
        waitForId(R.string.palette_name_required)
        type(R.string.palette_name_hint, "Fresh")
        click(R.string.save_palette)
        waitForId(R.string.palette_saved)
        waitFor("Fresh")
        // The server must hold exactly one palette, with the typed name and the colours the editor
        // showed.
        assertEquals(listOf("Fresh" to colors), serverPalettes().map { it.name to it.colors })
    }

    @Test
    fun guestCannotSave() {
        launch()
        click(R.string.continue_as_guest)
        click(R.string.new_palette)
        type(R.string.palette_name_hint, "Fresh")
        click(R.string.save_palette)
        waitForId(R.string.login_to_save_palette)
    }

    @Test
    fun editChangesNameAndColorsOnServer() {
        signUp()
        val dusk = openEditor()
        assertEquals("#FF0000,#00FF00,#0000FF", colorsField())
        find(hasText("Dusk") and hasSetTextAction())
        type(R.string.palette_name_hint, "Night")
        type(R.string.palette_colors_hint, "#111111, #222222")
        click(R.string.save_changes)
        // Two colours are refused with the hex-count message.
        waitForId(R.string.palette_invalid_hex_count)
        // Commas, semicolons and spaces all separate colours, and #abc is expanded to #AABBCC, as
        // the check below expects.
        type(R.string.palette_colors_hint, "#111111, #222222; #333333 #abc")
        click(R.string.save_changes)
        waitForId(R.string.palette_saved)
        waitFor("Night")
        // copy keeps the seeded palette's other fields, so only name and colours may differ.
        assertEquals(listOf(dusk.copy(name = "Night", colors = listOf("#111111", "#222222", "#333333", "#AABBCC"))), serverPalettes())
    }

    @Test
    fun deleteFromEditor() {
        signUp()
        openEditor()
        click(R.string.delete_palette)
        // Deleting needs confirmation in a dialog.
        clickInDialog(R.string.delete)
        waitForId(R.string.palette_deleted)
        waitForId(R.string.home_title)
        assertTrue(serverPalettes().isEmpty())
    }

    @Test
    fun gradientHarmonyWheelAndCopy() {
        signUp()
        openEditor("#FF0000", "#123456", "#0000FF")
        click(R.string.generate_gradient)
        // The first and last colours are kept and the middle one becomes #00FF00.
        waitForId(R.string.gradient_applied)
        assertEquals("#FF0000,#00FF00,#0000FF", colorsField())
        clickText("#00FF00")
        click(R.string.harmony_triadic)
        click(R.string.harmony_apply)
        // Triadic from the selected middle colour gives a palette that starts at it: #00FF00,
        // #0000FF, #FF0000.
        compose.waitUntil(5_000) { colorsField() == "#00FF00,#0000FF,#FF0000" }
        // The wheel's centre is 8 + 110 dp above the brightness label; a tap left of it picks hue 180.
        val label = find(hasText(text(R.string.color_wheel_brightness))).also { it.performScrollTo() }
        // The tap lands 100 dp from the centre of a wheel with a 110 dp radius, so saturation
        // should be 100/110.
        label.performTouchInput { click(Offset(width / 2f - 100.dp.toPx(), -118.dp.toPx())) }
        // Waits until the first colour changes; only hue and saturation are asserted, not
        // brightness.
        compose.waitUntil(5_000) { colorsField().substringBefore(',') != "#00FF00" }
        val picked = colorsField().substringBefore(',')
        val hsv = FloatArray(3).also { Color.colorToHSV(Color.parseColor(picked), it) }
        assertEquals(180f, hsv[0], 1f)
        assertEquals(100f / 110f, hsv[1], 0.03f)
        click(R.string.copy_hex)
        waitForId(R.string.hex_copied, picked)
        assertEquals(picked, clipboardText())
    }

    @Test
    fun exportWritesChosenFormatOrCancels() {
        signUp()
        val dusk = openEditor()
        // Nested scrolls: the page is brought to the export card first, then the chip row to GPL.
        find(hasText(text(R.string.export_file))).performScrollTo()
        clickText("GPL")
        click(R.string.export_file)
        // A temp file receives the export through answerCreateDocument.
        val file = File.createTempFile("paleta", ".gpl")
        answerCreateDocument(file)
        waitForId(R.string.file_saved, "Dusk.gpl")
        // The file must match PaletteExporter's gpl output for the seeded name and colours byte
        // for byte.
        assertArrayEquals(PaletteExporter.export(dusk.name, dusk.colors, "gpl").bytes, file.readBytes())
        click(R.string.export_file)
        // A null answer leads to the cancel message.
        answerCreateDocument(null)
        waitForId(R.string.export_canceled)
    }
}

/*
 * Exercises the palette generators through the UI. It covers a random palette with a triadic
 * harmony applied, copied, saved and exported, plus what a guest can't do. It also covers
 * extracting a palette from a picked three-block PNG, with markers placed, recalculated, dragged
 * and restored, and reusing an upload already on the server. The synthetic 96 x 48 image of three
 * solid 32-pixel blocks lets the tests check extracted colours within a small tolerance and map
 * marker centres to blocks. Image picks and file exports are answered through answerActivity with
 * file Uris.
 */
package ru.ixreto.paleta

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.toSize
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixreto.paleta.core.palette.ColorHarmonies
import ru.ixreto.paleta.core.palette.HarmonyType

class GenerateJobsTest : AppTest() {

    /** The three colour blocks of the test image, left to right. */
    private val blocks = listOf(0xFFE53935.toInt(), 0xFF43A047.toInt(), 0xFF1E88E5.toInt())

    private fun png(): ByteArray {
        val bitmap = Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Block i spans x from 32*i to 32*i+32 over the full height, e.g. block 1 covers 32..64,
        // so the image splits into equal thirds.
        blocks.forEachIndexed { i, c -> canvas.drawRect(i * 32f, 0f, i * 32f + 32f, 48f, Paint().apply { color = c }) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Drops the alpha byte and prints six upper-case hex digits, the same form shownHex reads.
     */
    private fun hex(c: Int) = "#%06X".format(c and 0xFFFFFF)

    /**
     * True when each of the red, green and blue bytes differs from the block colour by at most 8,
     * so extracted colours may differ slightly.
     */
    private fun near(hex: String, c: Int) = Color.parseColor(hex).let { h ->
        listOf(16, 8, 0).all { s -> Math.abs((h shr s and 0xFF) - (c shr s and 0xFF)) <= 8 }
    }

    /** A node whose only text is [label] and that can be clicked: a swatch number or a menu item. */
    private fun tap(label: String) {
        // Matching the whole text list exactly keeps tap("2") off nodes whose text only contains
        // 2.
        val node = find(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(label))) and hasClickAction())
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** The banners over the top of the screen go after 3 s; the count field is under them. */
    private fun chooseCount(n: Int) {
        // mainClock drives Compose time, so the banners go without real waiting.
        compose.mainClock.advanceTimeBy(3_500)
        click(R.string.color_count_hint)
        tap("$n")
    }

    /** The selected colour as the large swatch shows it. */
    private fun shownHex(): String {
        // Matches a node whose text is exactly # followed by six upper-case hex digits; the first
        // match is read as the selected colour.
        val isHex = SemanticsMatcher("hex text") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("#[0-9A-F]{6}").matches(it.text) } == true
        }
        return find(isHex).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
    }

    private fun image() = find(hasContentDescription(text(R.string.selected_image_desc)))

    /**
     * The image node's box in root coordinates, the same space the marker centres use.
     */
    private fun imageRect(): Rect = image().fetchSemanticsNode().let { Rect(it.positionInRoot, it.size.toSize()) }

    /** Centres of the pipette markers (the clickable nodes over the image), in palette order. */
    private fun markers(): List<Offset> {
        // Every clickable node whose centre falls inside the image box counts as a marker.
        val rect = imageRect()
        return compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .map { it.positionInRoot + Offset(it.size.width / 2f, it.size.height / 2f) }
            .filter { rect.contains(it) }
    }

    /** The block (0..2) under a point of the image box. */
    private fun blockAt(p: Offset): Int = imageRect().let { ((p.x - it.left) / it.width * 3).toInt() }

    private fun openImageScreenAndPick(asGuest: Boolean = false) {
        // Written to the cache directory so answerActivity can hand it back as a file Uri.
        val file = File(container.context.cacheDir, "blocks.png").apply { writeBytes(png()) }
        launch()
        if (asGuest) click(R.string.continue_as_guest)
        click(R.string.generator_image_page)
        // Choosing three before the pick makes extraction return one colour per block.
        chooseCount(3)
        click(R.string.pick_image)
        answerActivity(Uri.fromFile(file))
        // The count message confirms extraction finished.
        waitForId(R.string.extracted_colors_count, 3)
    }

    @Test
    fun randomPaletteWithHarmonyCopiedAndSaved() {
        signUp()
        launch()
        click(R.string.generator_random_page)
        // Saving before anything is generated only shows the not-generated message.
        click(R.string.save_palette)
        waitForId(R.string.palette_not_generated)
        chooseCount(4)
        click(R.string.generate_random)
        waitForId(R.string.random_palette_generated)
        // The expected triadic palette is computed from the selected colour with the app's
        // ColorHarmonies before the UI applies it, so swatch 2 must then show harmony[1].
        val harmony = ColorHarmonies.generate(HarmonyType.TRIADIC, shownHex(), 4)
        click(HarmonyType.TRIADIC.labelRes)
        click(R.string.harmony_apply)
        waitForId(R.string.harmony_applied)
        tap("2")
        assertEquals(harmony[1].uppercase(), shownHex())
        click(R.string.copy_hex)
        waitForId(R.string.hex_copied, shownHex())
        val clipboard = container.context.getSystemService(ClipboardManager::class.java)!!
        // The clipboard must hold the same upper-case hex the swatch shows.
        assertEquals(harmony[1].uppercase(), clipboard.primaryClip?.getItemAt(0)?.text.toString())
        type(R.string.palette_name_hint, "Triad")
        click(R.string.save_palette)
        waitForId(R.string.palette_saved)
        val saved = runBlocking { container.paletteRepository.listPalettes() }.getOrThrow().single()
        assertEquals("Triad", saved.name)
        // Both lists are upper-cased, so case doesn't matter in the comparison.
        assertEquals(harmony.map { it.uppercase() }, saved.colors.map { it.uppercase() })
        val file = File(container.context.cacheDir, "triad.json")
        click(R.string.export_file)
        answerActivity(Uri.fromFile(file))
        // The message names the file after the palette, Triad.json, while the Uri's file is
        // triad.json.
        waitForId(R.string.file_saved, "Triad.json")
        assertTrue(file.readText().contains("\"Triad\""))
    }

    @Test
    fun guestCannotSaveRandomPalette() {
        launch()
        click(R.string.continue_as_guest)
        click(R.string.generator_random_page)
        click(R.string.generate_random)
        waitForId(R.string.random_palette_generated)
        click(R.string.save_palette)
        waitForId(R.string.login_to_save_palette)
    }

    @Test
    fun paletteFromPickedImageWithMarkersRecalculatedAndRestored() {
        signUp()
        openImageScreenAndPick()
        // Taps swatches 1 to 3 in turn, reading the large swatch after each.
        val shown = (1..3).map { tap("$it"); shownHex() }
        // Extraction order isn't fixed, so each block colour only has to be near some extracted
        // colour.
        blocks.forEach { c -> assertTrue("${hex(c)} not in $shown", shown.any { near(it, c) }) }
        image().performScrollTo()
        // Each marker sits on the block of its colour.
        val onBlocks = markers().map(::blockAt)
        assertEquals(3, onBlocks.size)
        // Marker i must lie on the block whose colour is near extracted colour i, which ties
        // marker order to swatch order.
        shown.forEachIndexed { i, h -> assertTrue(near(h, blocks[onBlocks[i]])) }
        chooseCount(4)
        click(R.string.recalculate)
        waitForId(R.string.extracted_colors_count, 4)
        // Recalculating with four colours must also add a fourth marker.
        compose.waitUntil(5_000) { markers().size == 4 }
        // Leaving by the back button and reopening the image page must bring back the last image.
        find(hasContentDescription(text(R.string.back)) and hasClickAction()).performClick()
        click(R.string.generator_image_page)
        waitForId(R.string.last_image_restored)
        image()
    }

    @Test
    fun guestGetsPaletteFromPickedImage() {
        openImageScreenAndPick(asGuest = true)
        val shown = (1..3).map { tap("$it"); shownHex() }
        blocks.forEach { c -> assertTrue("${hex(c)} not in $shown", shown.any { near(it, c) }) }
    }

    @Test
    fun draggingMarkerTakesPixelColour() {
        signUp()
        openImageScreenAndPick()
        image().performScrollTo()
        compose.waitForIdle()
        val rect = imageRect()
        // Takes the marker on the middle block and converts its centre to the image node's local
        // coordinates, which performTouchInput uses.
        val index = markers().indexOfFirst { blockAt(it) == 1 }
        val from = markers()[index] - rect.topLeft
        image().performTouchInput {
            down(from)
            // Five sixths of the width is the middle of the right block, at half height.
            moveTo(Offset(rect.width * 5 / 6, rect.height / 2))
            up()
        }
        // Swatches are numbered from 1, hence index + 1; the colour must be exactly the right
        // block's, and the marker must now sit on block 2.
        waitForId(R.string.color_updated_from_image, index + 1)
        assertEquals(hex(blocks[2]), shownHex())
        assertEquals(2, blockAt(markers()[index]))
    }

    @Test
    fun recentUploadIsFetchedAndExtracted() {
        signUp()
        // Uploaded through the repository before launch, so the screen lists it among recent
        // uploads under a name ending in -a.png.
        runBlocking { container.paletteRepository.uploadImage(png(), "a.png", 3) }.getOrThrow()
        launch()
        click(R.string.generator_image_page)
        waitForId(R.string.recent_uploads_title)
        waitFor("-a.png")
        click(R.string.use_action)
        // Using the upload shows a count of 5 extracted colours.
        waitForId(R.string.extracted_colors_count, 5)
        image()
    }
}

/*
 * Drives the palette list screen through Compose UI tests. Each test puts an account and palettes
 * in place with blocking calls on the app container's repositories, calls launch, and then works
 * the screen with click, type and the waitFor helpers. It checks texts, node positions, the
 * clipboard, exported bytes, or what the repository lists afterwards. PaletteJobs supplies the
 * seeding and lookup helpers. In every signed-in test here, seeding runs after signUp and before
 * launch, so the first list load already sees the palettes.
 */
package ru.ixreto.paleta

import android.content.ClipboardManager
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.ixreto.paleta.core.palette.PaletteExporter
import ru.ixreto.paleta.domain.model.User

/** What the palette list and editor tests share: seeding, the server's view, clipboard, dialogs, create-document. */
abstract class PaletteJobs : AppTest() {
    /**
     * Default colours for seed; copyPutsColorsOnClipboard expects their joined form on the
     * clipboard.
     */
    protected val rgb = listOf("#FF0000", "#00FF00", "#0000FF")

    /**
     * Blocks until the repository has created the palette. getOrThrow turns a failed Result into
     * an exception, so a failed seed stops the test here rather than showing up later as a missing
     * card. The returned palette carries the id, name, colours and createdAt that tests compare
     * against.
     */
    protected fun seed(name: String, colors: List<String> = rgb) =
        runBlocking { container.paletteRepository.createPalette(name, colors).getOrThrow() }

    /**
     * Reads the palettes back through the same repository, so a test can check what an action left
     * behind, not only what the screen shows.
     */
    protected fun serverPalettes() = runBlocking { container.paletteRepository.listPalettes().getOrThrow() }

    /**
     * Gives the text of the first clip item, or null when the clip or its text is missing. The !!
     * fails the test when no ClipboardManager service is found.
     */
    protected fun clipboardText() =
        container.context.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Matches whole texts only, since hasText is not a substring match here. It checks at once
     * without waiting, so callers first wait for a text that proves the screen has settled.
     */
    protected fun gone(label: String) = assertTrue(compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isEmpty())

    protected fun clickInDialog(id: Int) {
        // The dialog ancestor picks the confirm button. The card's own button carries the same
        // text, as deleteAfterConfirm shows by clicking R.string.delete once on the card and once
        // in the dialog.
        find(hasText(text(id)) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // Waits for idle so the dialog's action and any recomposition finish before the next
        // lookup.
        compose.waitForIdle()
    }

    /** Answers the system's create-document with [file], or with no document when it is null. */
    protected fun answerCreateDocument(file: File?) = answerActivity(file?.let(Uri::fromFile))

    protected fun back() {
        // Sends back through the activity's OnBackPressedDispatcher inside onActivity, then waits
        // for idle so the previous screen is composed before the next find.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }
}

class PaletteListJobsTest : PaletteJobs() {

    @Test
    fun loadShowsCardsThenLoadError() {
        signUp()
        // Five colours, so this card's count reads 5 while Sea's reads 3.
        val sunset = seed("Sunset", rgb + "#FFFFFF" + "#000000")
        seed("Sea")
        launch()
        waitFor("Sunset")
        waitForId(R.string.palette_color_count, 5)
        // The card shows only the date part of the timestamp; for a createdAt of
        // 2024-05-01T10:00:00Z the expected argument is 2024-05-01.
        waitForId(R.string.created_at, sunset.createdAt.substringBefore('T'))
        waitFor("Sea")
        waitForId(R.string.palette_color_count, 3)
        // The server turns the session away on the next load.
        runBlocking { container.tokenStore.saveTokens("bad", "bad") }
        // The round trip through settings and back is where the test expects the list to load
        // again, now with the bad tokens, ending in error_loading.
        click(R.string.settings)
        click(R.string.back)
        waitForId(R.string.error_loading)
    }

    @Test
    fun offlineSignedInShowsBanner() {
        runBlocking {
            // A stored user and token pair stand for an earlier sign-in, with no signUp against
            // the server.
            container.userStore.saveUser(User(1, "offline", "offline@example.com"))
            container.tokenStore.saveTokens("access", "refresh")
        }
        // Points the API at an address the test expects nothing to answer on; the property is set
        // before launch.
        System.setProperty("paleta.api.url", "http://127.0.0.1:9/")
        launch()
        waitForId(R.string.offline_banner)
        // The search field still shows offline, unlike for the guest in
        // guestSeesCreateActionsOnly.
        waitForId(R.string.search_palettes)
    }

    @Test
    fun guestSeesCreateActionsOnly() {
        launch()
        click(R.string.continue_as_guest)
        waitForId(R.string.new_palette)
        // A guest gets the create actions but no search field.
        gone(text(R.string.search_palettes))
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun wideWindowShowsTwoPerRow() {
        signUp()
        seed("Left")
        seed("Right")
        launch()
        // Equal tops and different lefts mean the two cards share one row at the 1000dp width set
        // by @Config.
        val tops = listOf("Left", "Right").map { find(hasText(it)).fetchSemanticsNode().boundsInRoot }
        assertEquals(tops[0].top, tops[1].top)
        assertTrue(tops[0].left != tops[1].left)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun searchFilterAndSort() {
        signUp()
        listOf("Alpha" to 4, "Gamma" to 3, "beta" to 5).forEachIndexed { i, (name, n) ->
            if (i > 0) Thread.sleep(1100)
            // Colours #102030 up to #10203(n-1), so Alpha has 4, Gamma 3 and beta 5.
            seed(name, List(n) { "#10203$it" })
        }
        launch()
        waitFor("beta")
        // Search ignores case and matches inside names: "ET" is found only in "beta".
        type(R.string.search_palettes, "ET")
        waitFor("beta")
        gone("Alpha")
        gone("Gamma")
        // A query matching nothing shows the empty state with its subtitle.
        type(R.string.search_palettes, "zzz")
        waitForId(R.string.empty_palettes)
        waitForId(R.string.empty_palettes_subtitle)
        // Clearing the query brings all three cards back before the count filter is tried.
        type(R.string.search_palettes, "")
        // hasClickAction picks the clickable filter control among nodes with this text; choosing 4
        // then leaves only Alpha.
        find(hasText(text(R.string.filter_exact_colors)) and hasClickAction()).performClick()
        clickText("4")
        waitFor("Alpha")
        gone("Gamma")
        gone("beta")
        find(hasText(text(R.string.filter_exact_colors)) and hasClickAction()).performClick()
        // Resets the count filter so all three cards take part in the sort checks.
        click(R.string.color_count_any)
        // Name sorts ignore case: Alpha, beta, Gamma, whereas a plain string order would put
        // lower-case beta last. Colour sorts follow the counts Gamma 3, Alpha 4, beta 5.
        mapOf(
            R.string.sort_oldest to listOf("Alpha", "Gamma", "beta"),
            R.string.sort_newest to listOf("beta", "Gamma", "Alpha"),
            R.string.sort_name to listOf("Alpha", "beta", "Gamma"),
            R.string.sort_name_desc to listOf("Gamma", "beta", "Alpha"),
            R.string.sort_colors_asc to listOf("Gamma", "Alpha", "beta"),
            R.string.sort_colors_desc to listOf("beta", "Alpha", "Gamma"),
        ).forEach { (chip, order) ->
            click(chip)
            // Sorting the names by their on-screen top gives the shown order. The chip's text
            // labels the failure message.
            assertEquals(text(chip), order, order.sortedBy { find(hasText(it)).fetchSemanticsNode().boundsInRoot.top })
        }
    }

    @Test
    fun copyPutsColorsOnClipboard() {
        signUp()
        seed("Dusk")
        launch()
        click(R.string.copy_action)
        waitForId(R.string.copy_palette_success)
        // Copy joins the colours with a comma and a space.
        assertEquals("#FF0000, #00FF00, #0000FF", clipboardText())
    }

    @Test
    fun exportWritesChosenFormatOrCancels() {
        signUp()
        val dusk = seed("Dusk")
        launch()
        // Picks the CSV format before export is pressed.
        clickText("CSV")
        click(R.string.export_action)
        val file = File.createTempFile("paleta", ".csv")
        // A temp file answers the create-document request. The saved bytes must equal what
        // PaletteExporter gives for the same name, colours and format.
        answerCreateDocument(file)
        // The suggested name is the palette name plus the format's extension: Dusk.csv.
        waitForId(R.string.file_saved, "Dusk.csv")
        assertArrayEquals(PaletteExporter.export(dusk.name, dusk.colors, "csv").bytes, file.readBytes())
        click(R.string.export_action)
        // No document means the save was backed out of, and the screen reports export_canceled.
        answerCreateDocument(null)
        waitForId(R.string.export_canceled)
    }

    @Test
    fun deleteAfterConfirm() {
        signUp()
        val dusk = seed("Dusk")
        seed("Dawn")
        launch()
        click(R.string.delete)
        waitForId(R.string.delete_palette_confirm_title)
        // The confirm message names Dawn, so the first Delete found belongs to the later-seeded
        // palette.
        waitForId(R.string.delete_palette_confirm_message, "Dawn")
        clickInDialog(R.string.delete)
        waitForId(R.string.palette_deleted)
        gone("Dawn")
        // Only Dusk is left on the server.
        assertEquals(listOf(dusk), serverPalettes())
        // Gone on the server already: the delete fails and the card stays.
        runBlocking { container.paletteRepository.deletePalette(dusk.id) }
        click(R.string.delete)
        clickInDialog(R.string.delete)
        // The failed delete shows error_deleting, and waitFor then finds the Dusk card still
        // shown.
        waitForId(R.string.error_deleting)
        waitFor("Dusk")
    }

    @Test
    fun generatorButtonsOpenGenerators() {
        signUp()
        launch()
        // Each generator button opens its own screen, told apart by its subtitle; back returns to
        // the list between them.
        click(R.string.generator_random_page)
        waitForId(R.string.source_random_subtitle)
        back()
        click(R.string.generator_image_page)
        waitForId(R.string.source_image_subtitle)
    }
}

/*
 * Starts the app against the test server, gathers every text on the first screen, saves a
 * screenshot and prints the server address, the texts and the file path. It then asserts that the
 * login texts appear.
 */
package ru.ixreto.paleta

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Starts the API stand-in and the app, prints the first screen's texts and saves a screenshot
 * (README's start command).
 */
class StartAppTest : AppTest() {

    @Test
    fun firstScreenIsLogin() {
        println("API stand-in: ${server.baseUrl}")
        launch()
        waitForId(R.string.login_title)
        // Walks each root level by level: each step yields the children of the previous level
        // until a level is empty, and flatten joins the levels.
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = true)
            .flatMap { root -> generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten() }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        println("First screen texts:\n" + texts.joinToString("\n") { "  $it" })
        val file = File("target/start-screen.png")
        file.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        listOf(R.string.login_title, R.string.login_hint, R.string.password_hint, R.string.continue_as_guest)
            .forEach { id -> assertTrue(texts.any { it.contains(text(id)) }) }
    }
}

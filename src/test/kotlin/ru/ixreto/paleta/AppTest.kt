/*
 * Shared base for the Robolectric tests. It resets the app's stores before each test and points
 * the API URL at one server started in the companion. It also supplies helpers that drive
 * MainActivity through Compose semantics by string resource id. A test usually seeds data with
 * signUp, then calls launch, then uses find, click, type and waitForId. Tests that use only the
 * repositories never launch, and closeApp allows for that.
 */
package ru.ixreto.paleta

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.ixreto.paleta.core.di.AppContainer
import ru.ixreto.paleta.domain.model.User
import ru.ixreto.paleta.stub.PaletaStubServer

/**
 * Starts MainActivity in Robolectric against the API stand-in, as a person would use the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {

    /**
     * createEmptyComposeRule starts no activity; launch starts MainActivity through
     * ActivityScenario, and the rule works with the Compose content that activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Set only by launch, so closeApp checks isInitialized before closing.
     */
    protected lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Read from the application object on every access, so tests and helpers share the same
     * container the running app uses.
     */
    protected val container: AppContainer
        get() = ApplicationProvider.getApplicationContext<PaletaApplication>().container

    @Before
    fun resetApp() {
        // Set each time because some tests point the property at an address with no server.
        System.setProperty("paleta.api.url", server.baseUrl)
        runBlocking {
            container.tokenStore.clear()
            container.userStore.clearUser()
            // Every test starts with no saved theme choice and the ru language tag.
            container.themeStore.saveIsDarkTheme(null)
            container.localeStore.saveLanguageTag("ru")
        }
    }

    @After
    fun closeApp() {
        if (::scenario.isInitialized) scenario.close()
    }

    protected fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Registers a new account through the app's repository, so the next launch starts signed in. */
    protected fun signUp(password: String = "secret12"): User {
        // counter lives in the companion and keeps counting across tests, like the server, so each
        // call makes a new name and e-mail, e.g. user1 and then user2.
        val name = "user${counter++}"
        // getOrThrow makes a failed registration fail the test at once.
        return runBlocking { container.authRepository.register(name, "$name@example.com", password) }.getOrThrow()
    }

    /**
     * Resolves a string resource with format arguments through the container's context, e.g.
     * text(R.string.extracted_colors_count, 3).
     */
    protected fun text(id: Int, vararg args: Any): String = container.context.getString(id, *args)

    /** Waits for a node, scrolling any list or scrolling column to it, as a person would. */
    protected fun find(matcher: SemanticsMatcher, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
        // Each round polls for the node, asks every scrollable node to scroll to the matcher, and
        // ignores those that throw because they don't hold it. It then sleeps 50 ms and waits for
        // Compose to settle, until the node appears or the deadline passes.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "Not shown: ${matcher.description}" }
            val scrollables = compose.onAllNodes(hasScrollToNodeAction())
            scrollables.fetchSemanticsNodes().indices.forEach { i -> runCatching { scrollables[i].performScrollToNode(matcher) } }
            Thread.sleep(50)
            compose.waitForIdle()
        }
        // When several nodes match, the first is returned.
        return compose.onAllNodes(matcher)[0]
    }

    protected fun waitFor(text: String) = find(hasText(text, substring = true))

    protected fun waitForId(id: Int, vararg args: Any) = waitFor(text(id, *args))

    protected fun click(id: Int, vararg args: Any) = clickText(text(id, *args))

    protected fun clickText(label: String) {
        // Only clickable nodes whose text equals the label match, so plain text showing the same
        // words is not clicked.
        val node = find(hasText(label) and hasClickAction())
        // performScrollTo throws when no scrollable parent exists; that failure is ignored and the
        // click goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    protected fun type(labelId: Int, value: String) {
        // Unlike find, this neither waits nor scrolls lists, so the field must already be
        // composed; performTextReplacement replaces the whole current text.
        val node = compose.onAllNodes(hasText(text(labelId)) and hasSetTextAction())[0]
        runCatching { node.performScrollTo() }
        node.performTextReplacement(value)
    }

    /** Answers the system screen the app started for a result (a picker, create-document) with [data], or cancels. */
    protected fun answerActivity(data: Uri?) {
        // Waits up to 10 s for the activity to start an intent for result, checking on the main
        // thread through onActivity.
        compose.waitUntil(10_000) {
            var asked = false
            scenario.onActivity { asked = shadowOf(it).peekNextStartedActivityForResult() != null }
            asked
        }
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // nextStartedActivityForResult takes the request off the queue, so a later call waits
            // for a new one; the result is sent as RESULT_OK with data set to the given Uri.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(data))
        }
        compose.waitForIdle()
    }

    /** Draws the window into a bitmap, as a screenshot. */
    protected fun screenshot(): Bitmap {
        compose.waitForIdle()
        lateinit var bitmap: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's current size, so the view must already be laid
            // out; a zero size would make createBitmap throw.
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        return bitmap
    }

    companion object {
        private var counter = 1
        /**
         * Started once when the companion is first used and never stopped, so accounts and
         * palettes from earlier tests stay on it; unique names from counter keep tests apart.
         */
        val server = PaletaStubServer().apply { start() }
    }
}

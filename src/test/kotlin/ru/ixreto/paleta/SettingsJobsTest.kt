/*
 * Drives the settings screen: theme, language, the profile card with logout, profile editing, a
 * password change with a mailed code, and the FAQ. Saved choices are checked in the container's
 * stores and on screen. The theme and language tests then close the scenario and launch again, to
 * show that the saved value is read back and applied at the next start.
 */
package ru.ixreto.paleta

import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SettingsJobsTest : AppTest() {

    private fun openSettings() {
        launch()
        click(R.string.settings)
        // The theme title showing is taken as the sign that settings is open.
        waitForId(R.string.theme_title)
    }

    @Test
    fun themeChoiceIsSavedAndApplied() {
        signUp()
        openSettings()
        click(R.string.theme_dark)
        // Polls the store for up to five seconds, because the choice is not written by the time
        // click returns.
        compose.waitUntil(5_000) { runBlocking { container.themeStore.readIsDarkTheme() } }
        // Applied at once: the screen's background turns dark.
        compose.waitUntil(5_000) { Color.luminance(screenshot().getPixel(4, 4)) < 0.3f }
        // A new start keeps the choice.
        scenario.close()
        launch()
        waitForId(R.string.home_title)
        // After the new start the store still reads dark.
        assertEquals(true, runBlocking { container.themeStore.readIsDarkTheme() })
        click(R.string.settings)
        click(R.string.theme_system)
        // Choosing the system theme makes readIsDarkTheme false.
        compose.waitUntil(5_000) { !runBlocking { container.themeStore.readIsDarkTheme() } }
    }

    @Test
    fun languageSwitchChangesTexts() {
        signUp()
        openSettings()
        // Robolectric stores the app locale but leaves resources alone: the host's part is done here.
        RuntimeEnvironment.setQualifiers("+en")
        click(R.string.language_en)
        // The app is expected to hand the choice to AppCompatDelegate as the tag "en".
        compose.waitUntil(5_000) { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "en" }
        assertEquals("en", runBlocking { container.localeStore.readLanguageTag() })
        // A new start applies the saved tag again.
        scenario.close()
        // Sets the locales to ru before relaunching, so seeing "en" again after launch shows that
        // the app applies the saved tag itself.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("ru"))
        launch()
        compose.waitUntil(5_000) { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "en" }
        click(R.string.settings)
        // Switches resources to Russian before the click, so the Russian text awaited below can
        // appear.
        RuntimeEnvironment.setQualifiers("+ru")
        click(R.string.language_ru)
        compose.waitUntil(5_000) { runBlocking { container.localeStore.readLanguageTag() } == "ru" }
        waitFor("Тема")
    }

    @Test
    fun profileCardAndLogout() {
        val user = signUp()
        openSettings()
        waitForId(R.string.profile_title)
        // The card shows both the username and the email of the signed-up account.
        waitFor(user.username)
        waitFor(user.email)
        waitForId(R.string.profile_session_subtitle)
        click(R.string.logout)
        // Logout leads back to the login screen.
        waitForId(R.string.login_title)
    }

    @Test
    fun editProfile() {
        val user = signUp()
        openSettings()
        click(R.string.edit_profile)
        // The id in the new username keeps it distinct for each account.
        type(R.string.username_hint, "renamed_${user.id}")
        // A wrong current password is refused before the right one is tried; the test expects
        // secret12 to be the signed-up password.
        type(R.string.current_password, "wrong-pass")
        click(R.string.save_profile)
        waitForId(R.string.auth_error_update_profile)
        type(R.string.current_password, "secret12")
        click(R.string.save_profile)
        waitForId(R.string.auth_profile_updated)
        click(R.string.back)
        waitFor("renamed_${user.id}")
    }

    @Test
    fun changePasswordWithMailedCode() {
        val user = signUp()
        openSettings()
        click(R.string.change_password)
        click(R.string.send_code_email)
        waitForId(R.string.auth_profile_password_code_sent)
        // Reads the code the server mailed to this account.
        val code = server.mail.lastCodeFor(user.email)!!
        // Picks a wrong code that can never equal the real one: 000000, or 111111 when the real
        // code is 000000.
        type(R.string.code_6_digits, "000000".takeIf { it != code } ?: "111111")
        type(R.string.new_password, "changed1")
        type(R.string.confirm_password, "changed1")
        click(R.string.change_password)
        waitForId(R.string.auth_error_change_password)
        type(R.string.code_6_digits, code)
        click(R.string.change_password)
        waitForId(R.string.auth_password_changed)
        // Logging in with the new password through the repository proves the change reached the
        // server.
        assertTrue(runBlocking { container.authRepository.login(user.username, "changed1") }.isSuccess)
    }

    @Test
    fun faqShowsElevenQuestions() {
        openSettingsAsGuest()
        click(R.string.faq)
        waitForId(R.string.faq_title)
        waitForId(R.string.faq_subtitle)
        val titles = listOf(
            R.string.faq_q1_title, R.string.faq_q2_title, R.string.faq_q3_title, R.string.faq_q4_title,
            R.string.faq_q5_title, R.string.faq_q6_title, R.string.faq_q7_title, R.string.faq_q8_title,
            R.string.faq_q9_title, R.string.faq_q10_title, R.string.faq_q11_title,
        )
        titles.forEach { waitForId(it) }
        // Opening the last question shows its body; back then returns to settings.
        click(R.string.faq_q11_title)
        waitForId(R.string.faq_q11_body)
        click(R.string.back)
        waitForId(R.string.theme_title)
    }

    private fun openSettingsAsGuest() {
        launch()
        click(R.string.continue_as_guest)
        // Enters as a guest, so the FAQ is shown to be reachable without an account.
        click(R.string.settings)
    }
}

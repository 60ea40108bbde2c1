/*
 * Drives the sign-in flows through the UI. It covers restoring a stored session, an offline start,
 * registration, login with a wrong and then the right password, guest mode, and password reset by
 * a mailed code. It also checks the view model's input validation directly. Tests seed accounts
 * with signUp and log out through the repository when they need the login screen. The reset test
 * reads the code from the server's mail record.
 */
package ru.ixreto.paleta

import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixreto.paleta.ui.auth.AuthViewModel

class AuthJobsTest : AppTest() {

    @Test
    fun storedSessionOpensPalettes() {
        // The session saved by signUp lets the app skip the login screen; the fresh account has no
        // palettes, so the empty message shows.
        signUp()
        launch()
        waitForId(R.string.home_title)
        waitForId(R.string.empty_palettes)
    }

    @Test
    fun offlineStartWithoutUserIsGuestMode() {
        // No server answers there and no user is stored, so the app opens home in guest mode with
        // the offline banner.
        System.setProperty("paleta.api.url", "http://127.0.0.1:9/")
        launch()
        waitForId(R.string.home_title)
        waitForId(R.string.offline_banner)
    }

    @Test
    fun registerSignsIn() {
        launch()
        click(R.string.go_register)
        type(R.string.username_hint, "newcomer")
        type(R.string.email_hint, "newcomer@example.com")
        type(R.string.password_hint, "secret12")
        // A mismatched confirmation comes first, to show the error while the form stays open; the
        // second attempt with a matching value registers.
        type(R.string.confirm_password, "secret99")
        click(R.string.register_button)
        waitForId(R.string.auth_passwords_not_match)
        type(R.string.confirm_password, "secret12")
        click(R.string.register_button)
        waitForId(R.string.home_title)
        assertEquals("newcomer", runBlocking { container.userStore.readUser() }?.username)
    }

    @Test
    fun loginWrongPasswordThenRightThenLogout() {
        val user = signUp()
        runBlocking { container.authRepository.logout() }
        launch()
        // Clicking login with empty fields shows the fill-in error.
        click(R.string.login_button)
        waitForId(R.string.auth_fill_login_password)
        // The login field takes the account's e-mail here, not the username.
        type(R.string.login_hint, user.email)
        type(R.string.password_hint, "wrong-pass")
        click(R.string.login_button)
        waitForId(R.string.auth_error_login)
        type(R.string.password_hint, "secret12")
        click(R.string.login_button)
        waitForId(R.string.home_title)
        click(R.string.settings)
        click(R.string.logout)
        waitForId(R.string.login_title)
        // Logout must also remove the stored access token, not only change the screen.
        assertNull(runBlocking { container.tokenStore.readAccessToken() })
    }

    @Test
    fun continueAsGuest() {
        launch()
        click(R.string.continue_as_guest)
        waitForId(R.string.home_title)
        click(R.string.settings)
        // A guest is offered sign-in instead of the profile.
        waitForId(R.string.go_login)
    }

    @Test
    fun forgotAndResetPassword() {
        val user = signUp()
        runBlocking { container.authRepository.logout() }
        launch()
        click(R.string.forgot_password_link)
        type(R.string.email_hint, user.email)
        click(R.string.send_code)
        waitForId(R.string.reset_password_title)
        // The server records the code it mailed; !! fails the test if no code went to that
        // address.
        val code = server.mail.lastCodeFor(user.email)!!
        type(R.string.code_6_digits, code)
        type(R.string.new_password, "newpass1")
        type(R.string.confirm_password, "newpass1")
        click(R.string.update_password)
        waitForId(R.string.auth_password_updated_login_again)
        waitForId(R.string.login_button)
        // After the reset, the old password is refused and the new one accepted.
        assertTrue(runBlocking { container.authRepository.login(user.username, "secret12") }.isFailure)
        assertTrue(runBlocking { container.authRepository.login(user.username, "newpass1") }.isSuccess)
    }

    @Test
    fun validationRulesStopRequests() {
        // Built with the same factory the app uses, outside any activity, so validation is checked
        // without the UI.
        val vm = AuthViewModel.factory(container).create(AuthViewModel::class.java, MutableCreationExtras())
        // Clearing first means each check sees only the error set by its own action.
        fun errorAfter(action: AuthViewModel.() -> Unit): String? {
            vm.clearError()
            vm.action()
            return vm.uiState.value.error
        }
        assertEquals(text(R.string.auth_fill_login_password), errorAfter { login("", "x") })
        // An empty e-mail gives the all-fields error.
        assertEquals(text(R.string.auth_fill_all_fields), errorAfter { register("ab", "", "secret12", "secret12") })
        // Each of these calls leaves one field invalid, a space in the username, an e-mail without
        // a domain, or a short password, and gets that field's own error.
        assertEquals(text(R.string.auth_invalid_username), errorAfter { register("a b", "a@b.co", "secret12", "secret12") })
        assertEquals(text(R.string.auth_invalid_email), errorAfter { register("abc", "not-mail", "secret12", "secret12") })
        assertEquals(text(R.string.auth_invalid_password), errorAfter { register("abc", "a@b.co", "123", "123") })
        assertEquals(text(R.string.auth_passwords_not_match), errorAfter { register("abc", "a@b.co", "secret12", "secret13") })
        assertEquals(text(R.string.auth_enter_email), errorAfter { requestPasswordResetCode(" ") })
        // changePassword checks that the two new passwords match, here with a six-digit code
        // given.
        assertEquals(text(R.string.auth_passwords_not_match), errorAfter { changePassword("123456", "secret12", "secret13") })
    }
}

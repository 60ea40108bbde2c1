/*
 * Shows the last step of a password reset: a form for email, a six-digit code, a new password and
 * its confirmation, all handed to a callback supplied by the caller. The screen keeps only the
 * text of its own fields. Loading state, error text and info text come in through AuthUiState, and
 * every action leaves through the three lambdas. Each edit asks the caller to clear banners, the
 * submit button is disabled while isLoading is true, and the back button returns the user to the
 * forgot-password step.
 */
package ru.ixreto.paleta.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

/**
 * Stateless toward the auth flow: nothing here changes uiState directly, so banners and the
 * spinner change only when the caller passes in a new AuthUiState.
 */
@Composable
fun ResetPasswordScreen(
    uiState: AuthUiState,
    prefilledEmail: String = "",
    onResetPasswordClicked: (String, String, String, String) -> Unit,
    onBackToForgotPasswordClicked: () -> Unit,
    onClearErrorRequested: () -> Unit
) {
    // Keyed on prefilledEmail, so a new prefill replaces whatever was typed. The other fields keep
    // their values across recompositions, but plain remember drops them when the screen leaves
    // composition or the activity is recreated.
    var email by remember(prefilledEmail) { mutableStateOf(prefilledEmail) }
    // Unlike email, this state is not keyed on prefilledEmail, so a new prefill resets the email
    // but leaves the code and both passwords as they were.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // The gradient fills the whole screen behind the form and the banner.
    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        // Box draws its children in order, so the banner host, declared after the Column, is drawn
        // on top of the form instead of pushing it down.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The column scrolls vertically, so the lower fields and buttons stay reachable when
            // the screen is short or the keyboard takes up space.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // All inputs and both buttons sit inside this one card, which stretches to the
                // full width of the padded column.
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.reset_password_title),
                        subtitle = stringResource(R.string.reset_password_subtitle)
                    )
                    // Every edit calls onClearErrorRequested so a stale error or info banner disappears
                    // as soon as the user types. The email is cut to 254 characters.
                    OutlinedTextField(
                        value = email,
                        onValueChange = {
                            email = it.take(254)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.email_hint)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // The filter runs before the cap, so pasting "12-34 567" keeps the digits
                    // 1234567 and then cuts them to "123456".
                    OutlinedTextField(
                        value = code,
                        onValueChange = {
                            // The reset code keeps digits only, at most 6 of them.
                            code = it.filter(Char::isDigit).take(6)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.code_6_digits)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // Input past 16 characters is dropped without notice, so pasting a
                    // 20-character password keeps only its first 16.
                    OutlinedTextField(
                        value = newPassword,
                        onValueChange = {
                            newPassword = it.take(16)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.new_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // The confirmation has the same 16-character cap, so two pastes of the same
                    // 20-character string are cut identically and still match each other.
                    OutlinedTextField(
                        value = confirmPassword,
                        onValueChange = {
                            confirmPassword = it.take(16)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.confirm_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // All four arguments are Strings in the order email, code, new password,
                    // confirmation, so swapping two still compiles. This screen never compares the
                    // two passwords or checks the code length; both are left to onResetPasswordClicked.
                    PaletaPrimaryButton(
                        text = stringResource(R.string.update_password),
                        onClick = { onResetPasswordClicked(email, code, newPassword, confirmPassword) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isLoading,
                        loading = uiState.isLoading
                    )
                    // This button has no enabled flag, so the user can still go back while a reset
                    // request is loading.
                    PaletaGhostButton(
                        text = stringResource(R.string.back),
                        onClick = onBackToForgotPasswordClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Shows uiState.error and uiState.infoMessage above the form. They disappear only
            // after onClearErrorRequested leads the caller to pass in a uiState with those values
            // cleared.
            PaletaTopBannerHost(
                errorMessage = uiState.error,
                infoMessage = uiState.infoMessage
            )
        }
    }
}

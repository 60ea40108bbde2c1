/*
 * Renders a password-change form that collects a numeric code and a new password twice, then hands
 * them to callbacks supplied by the caller. The screen holds only the three text values locally.
 * Loading state, errors and info messages arrive through AuthUiState and are shown by the banner
 * host. Each keystroke in any field calls onClearMessages, so an error or info banner goes away as
 * soon as the user edits. Requesting the code and submitting the change are separate callbacks.
 * Comparing the two passwords and checking the code are left to onChangePassword, which receives
 * all three values as typed.
 */
package ru.ixreto.paleta.ui.settings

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
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

/**
 * Performs no auth work itself. It only reports user intent through the five callbacks and redraws
 * when the caller passes a new authState.
 */
@Composable
fun PasswordChangeScreen(
    authState: AuthUiState,
    onSendCode: () -> Unit,
    onChangePassword: (String, String, String) -> Unit,
    onBack: () -> Unit,
    onClearMessages: () -> Unit
) {
    // Plain remember keeps these values across recomposition but not across configuration changes,
    // since rememberSaveable is not used.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        // The Box lets the banner host be laid out over the scrolling column rather than inside
        // it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Vertical scrolling keeps every field and button reachable when the content is taller
            // than the screen.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.password_change_title),
                        subtitle = stringResource(R.string.password_change_subtitle)
                    )

                    // Disabled while isLoading is true, so a second code request cannot start
                    // while one is in flight.
                    PaletaGhostButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.send_code_email),
                        enabled = !authState.isLoading,
                        onClick = onSendCode
                    )

                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it.filter(Char::isDigit).take(6); onClearMessages() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.code_6_digits)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    OutlinedTextField(
                        value = newPassword,
                        onValueChange = { newPassword = it.take(16); onClearMessages() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.new_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // Uses the same 16-character cut as the new password, so two long pastes that
                    // share their first 16 characters end up equal here.
                    OutlinedTextField(
                        value = confirmPassword,
                        onValueChange = { confirmPassword = it.take(16); onClearMessages() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.confirm_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )

                    // Both enabled and loading derive from isLoading, so the button shows progress
                    // exactly when it cannot be pressed. The lambda reads the field values at
                    // click time, so empty strings are passed on if nothing was typed.
                    PaletaPrimaryButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.change_password),
                        enabled = !authState.isLoading,
                        loading = authState.isLoading,
                        onClick = { onChangePassword(code, newPassword, confirmPassword) }
                    )
                    // Stays enabled during loading, unlike the other two buttons, so the user can
                    // always leave.
                    PaletaGhostButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(R.string.back),
                        onClick = onBack
                    )
                }
            }
            // Declared after the Column, so it is drawn on top of it. Both messages come straight
            // from authState, and the caller clears them through onClearMessages.
            PaletaTopBannerHost(
                errorMessage = authState.error,
                infoMessage = authState.infoMessage
            )
        }
    }
}

/*
 * Collects an email for a password reset and decides when to move on to the reset screen. Each
 * edit cuts the input to 254 characters and clears any shown error. "Send code" raises the sent
 * flag and passes the email as typed to onContinueClicked. The effect watching uiState.infoMessage
 * then calls onEmailReadyForReset with the trimmed email once the code-sent text appears. "Have
 * code" reaches the same callback directly, and errors and info from uiState show in a banner
 * drawn over the form.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle
import ru.ixreto.paleta.ui.components.PaletaTopBannerHost
import ru.ixreto.paleta.ui.components.paletaTextFieldColors

@Composable
fun ForgotPasswordScreen(
    uiState: AuthUiState,
    onContinueClicked: (String) -> Unit,
    onEmailReadyForReset: (String) -> Unit,
    onBackToLoginClicked: () -> Unit,
    onClearErrorRequested: () -> Unit,
) {
    // rememberSaveable keeps this and the sent flag through rotation and saved-state restore, so a
    // rotation between the tap and the reply still lets the handoff happen.
    var email by rememberSaveable { mutableStateOf("") }
    // Raised when "send code" is tapped; once the "code sent" message arrives the reset screen opens.
    var sent by rememberSaveable { mutableStateOf(false) }
    // Resolved in the current locale; the handoff only happens when uiState.infoMessage holds
    // exactly this text.
    val sentMessage = stringResource(R.string.auth_reset_code_sent_if_exists)

    // The effect reruns only when infoMessage changes value, so a tap needs a fresh message to go
    // on. Clearing sent before the callback means a later message cannot trigger a second handoff
    // without another tap.
    LaunchedEffect(uiState.infoMessage) {
        if (sent && uiState.infoMessage == sentMessage) {
            sent = false
            onEmailReadyForReset(email.trim())
        }
    }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.forgot_password_title),
                        subtitle = stringResource(R.string.forgot_password_subtitle)
                    )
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
                    // Disabled while uiState.isLoading, so the button cannot be pressed again
                    // until loading ends. The email reaches onContinueClicked untrimmed, while
                    // both onEmailReadyForReset calls trim it.
                    PaletaPrimaryButton(
                        text = stringResource(R.string.send_code),
                        onClick = {
                            sent = true
                            onContinueClicked(email)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isLoading,
                        loading = uiState.isLoading
                    )
                    // Skips the send step and leaves sent untouched; the trimmed email is passed
                    // even when empty.
                    PaletaGhostButton(
                        text = stringResource(R.string.have_code),
                        onClick = { onEmailReadyForReset(email.trim()) },
                        modifier = Modifier.fillMaxWidth()
                    )
                    PaletaGhostButton(
                        text = stringResource(R.string.back),
                        onClick = onBackToLoginClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Declared after the Column inside the Box, so it draws on top of the scrolling form.
            PaletaTopBannerHost(
                errorMessage = uiState.error,
                infoMessage = uiState.infoMessage
            )
        }
    }
}

/*
 * Shows a profile form with username, email and current password fields. Save passes all three to
 * onSave, and every keystroke calls onClearErrors so an old error goes away while the user edits.
 * Username and email start from authState.user and are keyed on its id, while the password field
 * always starts empty. A banner overlaid at the top shows authState.error and infoMessage, and the
 * save button is locked while authState.isLoading is true.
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
import androidx.compose.runtime.saveable.rememberSaveable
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
 * onSave receives (username, email, currentPassword) in that order, exactly as typed and without
 * trimming.
 */
@Composable
fun ProfileEditScreen(
    authState: AuthUiState,
    onSave: (String, String, String) -> Unit,
    onBack: () -> Unit,
    onClearErrors: () -> Unit,
) {
    // Prefilled from the signed-in user; keyed on the id so a save does not reset what was typed.
    var username by rememberSaveable(authState.user?.id) { mutableStateOf(authState.user?.username.orEmpty()) }
    var email by rememberSaveable(authState.user?.id) { mutableStateOf(authState.user?.email.orEmpty()) }
    // Not keyed on the user id, so it keeps its text across a user change. It is still saved
    // across configuration changes.
    var currentPassword by rememberSaveable { mutableStateOf("") }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        // A Box, so the banner added after the scrolling column is drawn over it at the top start.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(title = stringResource(R.string.edit_profile))
                    // Input is cut to its first 32 characters, so pasting 40 characters keeps only
                    // 32.
                    OutlinedTextField(
                        value = username,
                        onValueChange = { username = it.take(32); onClearErrors() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.username_hint)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // Capped at 254 characters in the same way as the username.
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it.take(254); onClearErrors() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.email_hint)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // Masked on screen and not length-limited, unlike the two fields above.
                    OutlinedTextField(
                        value = currentPassword,
                        onValueChange = { currentPassword = it; onClearErrors() },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.current_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // While loading, the button is both disabled and shows progress, which blocks
                    // a repeat submit.
                    PaletaPrimaryButton(
                        text = stringResource(R.string.save_profile),
                        onClick = { onSave(username, email, currentPassword) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !authState.isLoading,
                        loading = authState.isLoading
                    )
                    PaletaGhostButton(
                        text = stringResource(R.string.back),
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Receives both messages as they are. Any choice between them is left to
            // PaletaTopBannerHost.
            PaletaTopBannerHost(
                errorMessage = authState.error,
                infoMessage = authState.infoMessage
            )
        }
    }
}

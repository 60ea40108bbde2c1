/*
 * Registration form with four saveable text fields, built from a fixed list of field descriptions
 * with one OutlinedTextField each. Each edit is cut to that field's length limit, written back
 * through the field's setter, and clears any shown error. The register button hands all four raw
 * values to onRegisterClicked, and nothing here compares the two passwords. The link back to login
 * only forwards a click. Loading disables the button, and errors and info show in a banner over
 * the form.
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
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
fun RegisterScreen(
    uiState: AuthUiState,
    onRegisterClicked: (String, String, String, String) -> Unit,
    onBackToLoginClicked: () -> Unit,
    onClearErrorRequested: () -> Unit,
) {
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // All four values live here rather than in RegisterField, so they survive rotation; the field
    // list only reads and writes them.
    var confirmPassword by rememberSaveable { mutableStateOf("") }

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
                        title = stringResource(R.string.register_title),
                        subtitle = stringResource(R.string.register_subtitle)
                    )
                    // One field per row: label, value, setter, max length, password or not.
                    listOf(
                        RegisterField(R.string.username_hint, username, { username = it }, 32, false),
                        RegisterField(R.string.email_hint, email, { email = it }, 254, false),
                        RegisterField(R.string.password_hint, password, { password = it }, 16, true),
                        RegisterField(R.string.confirm_password, confirmPassword, { confirmPassword = it }, 16, true),
                    ).forEach { field ->
                        OutlinedTextField(
                            value = field.value,
                            onValueChange = {
                                field.onChange(it.take(field.maxLength))
                                onClearErrorRequested()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(field.labelRes)) },
                            visualTransformation = if (field.isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                            singleLine = true,
                            shape = RoundedCornerShape(14.dp),
                            colors = paletaTextFieldColors()
                        )
                    }
                    // Passes the values as typed and untrimmed. Disabled while uiState.isLoading,
                    // so it cannot be pressed again until loading ends.
                    PaletaPrimaryButton(
                        text = stringResource(R.string.register_button),
                        onClick = { onRegisterClicked(username, email, password, confirmPassword) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isLoading,
                        loading = uiState.isLoading
                    )
                    PaletaGhostButton(
                        text = stringResource(R.string.go_login),
                        onClick = onBackToLoginClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Last child of the Box, so the banner overlays the top of the form.
            PaletaTopBannerHost(
                errorMessage = uiState.error,
                infoMessage = uiState.infoMessage
            )
        }
    }
}

/**
 * Plain holder, rebuilt on each recomposition with the current value and a setter lambda that
 * writes the saveable state. maxLength feeds take(), so a 40-character username is stored as its
 * first 32. The list order sets the on-screen order and keeps each text field at the same position
 * across recompositions.
 */
private class RegisterField(
    val labelRes: Int,
    val value: String,
    val onChange: (String) -> Unit,
    val maxLength: Int,
    val isPassword: Boolean,
)

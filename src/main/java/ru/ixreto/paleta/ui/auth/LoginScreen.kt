/*
 * Sign-in form that keeps login and password as saveable local text and passes both unchanged to
 * onLoginClicked when the main button is pressed. Each edit truncates its field and calls
 * onClearErrorRequested, so a shown error goes away as soon as the user types. Three ghost buttons
 * only forward to callbacks: forgot password, register and guest. uiState.isLoading both disables
 * and animates the sign-in button, and the error and info messages go to a banner layered above
 * the form.
 */
package ru.ixreto.paleta.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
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

@Composable
fun LoginScreen(
    uiState: AuthUiState,
    onLoginClicked: (String, String) -> Unit,
    onRegisterClicked: () -> Unit,
    onForgotPasswordClicked: () -> Unit,
    onContinueAsGuestClicked: () -> Unit,
    onClearErrorRequested: () -> Unit,
) {
    // rememberSaveable keeps both values through rotation and saved-state restore. They start
    // empty, and nothing here clears them, not even a failed sign-in.
    var login by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // verticalScroll keeps the logo, card and buttons reachable when the keyboard or a
            // small screen cuts the height. The padding comes after the scroll in the chain, so it
            // scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Its content description reuses the app name, so accessibility services announce
                // the logo.
                Image(
                    painter = painterResource(R.drawable.paleta_logo),
                    contentDescription = stringResource(R.string.app_name),
                    modifier = Modifier.size(96.dp)
                )
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.login_title),
                        subtitle = stringResource(R.string.login_subtitle)
                    )
                    // Capped at 254 characters. Whatever was typed, surrounding spaces included,
                    // is what onLoginClicked receives.
                    OutlinedTextField(
                        value = login,
                        onValueChange = {
                            login = it.take(254)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.login_hint)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // Capped at 16 characters, so a longer pasted password is cut to its first 16
                    // before it is sent. The transformation only masks the display; the state
                    // holds the plain text.
                    OutlinedTextField(
                        value = password,
                        onValueChange = {
                            password = it.take(16)
                            onClearErrorRequested()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.password_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        colors = paletaTextFieldColors()
                    )
                    // While isLoading is true the button is disabled, so no second sign-in request
                    // can start until uiState reports loading done. Empty fields are not checked
                    // here.
                    PaletaPrimaryButton(
                        text = stringResource(R.string.login_button),
                        onClick = { onLoginClicked(login, password) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isLoading,
                        loading = uiState.isLoading
                    )
                    PaletaGhostButton(
                        text = stringResource(R.string.forgot_password_link),
                        onClick = onForgotPasswordClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                    PaletaGhostButton(
                        text = stringResource(R.string.go_register),
                        onClick = onRegisterClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Guest mode skips credentials entirely and only calls the callback.
                    PaletaGhostButton(
                        text = stringResource(R.string.continue_as_guest),
                        onClick = onContinueAsGuestClicked,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            // Placed last in the Box, so it draws over the scroll column instead of pushing it
            // down.
            PaletaTopBannerHost(
                errorMessage = uiState.error,
                infoMessage = uiState.infoMessage
            )
        }
    }
}

/*
 * Shows the settings screen: a profile card, theme and language choices, a FAQ link and a back
 * button. The profile card switches on whether authState.user is null, offering edit, password and
 * logout when signed in and login or register otherwise. Theme is a Boolean? where null means
 * system, false light and true dark. Language is a tag string. Both are drawn by the generic
 * ChoiceChips, and every action leaves through a callback, so the screen holds no state of its
 * own.
 */
package ru.ixreto.paleta.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.auth.AuthUiState
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaPrimaryButton
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/**
 * Purely driven by its parameters. Changing theme or language only calls back, and the chips move
 * once the caller passes new values.
 */
@Composable
fun SettingsScreen(
    authState: AuthUiState,
    currentLanguageTag: String,
    isApplyingLanguage: Boolean,
    currentTheme: Boolean?,
    onChangeTheme: (Boolean?) -> Unit,
    onChangeLanguage: (String) -> Unit,
    onProfileEdit: () -> Unit,
    onPasswordChange: () -> Unit,
    onFaq: () -> Unit,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit,
) {
    // Read once, so both the branch below and the name and email texts use the same user value.
    val user = authState.user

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
                    if (user != null) {
                        PaletaSectionTitle(
                            title = stringResource(R.string.profile_title),
                            subtitle = stringResource(R.string.profile_session_subtitle)
                        )
                        Text(user.username, style = MaterialTheme.typography.titleMedium)
                        Text(user.email, style = MaterialTheme.typography.bodyMedium)
                        PaletaPrimaryButton(
                            text = stringResource(R.string.edit_profile),
                            onClick = onProfileEdit,
                            modifier = Modifier.fillMaxWidth()
                        )
                        PaletaGhostButton(
                            text = stringResource(R.string.change_password),
                            onClick = onPasswordChange,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The logout button is flagged destructive, unlike the other ghost
                        // buttons.
                        PaletaGhostButton(
                            text = stringResource(R.string.logout),
                            onClick = onLogout,
                            modifier = Modifier.fillMaxWidth(),
                            destructive = true
                        )
                    } else {
                        PaletaSectionTitle(
                            title = stringResource(R.string.profile_title),
                            subtitle = stringResource(R.string.profile_subtitle)
                        )
                        PaletaPrimaryButton(
                            text = stringResource(R.string.go_login),
                            onClick = onLogin,
                            modifier = Modifier.fillMaxWidth()
                        )
                        PaletaGhostButton(
                            text = stringResource(R.string.go_register),
                            onClick = onRegister,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.theme_title),
                        subtitle = stringResource(R.string.theme_subtitle)
                    )
                    // The option order is system, light, dark. A null currentTheme selects the
                    // system chip.
                    ChoiceChips(
                        options = listOf(R.string.theme_system to null, R.string.theme_light to false, R.string.theme_dark to true),
                        selected = currentTheme,
                        onSelect = onChangeTheme
                    )
                }
                PaletaCard(modifier = Modifier.fillMaxWidth()) {
                    PaletaSectionTitle(
                        title = stringResource(R.string.language_title),
                        subtitle = stringResource(R.string.language_subtitle)
                    )
                    // Matching is exact, so a tag such as "en-US" selects neither chip.
                    ChoiceChips(
                        options = listOf(R.string.language_ru to "ru", R.string.language_en to "en"),
                        selected = currentLanguageTag,
                        onSelect = onChangeLanguage,
                        enabled = !isApplyingLanguage
                    )
                    // While switching, the chips are disabled and this note is shown.
                    if (isApplyingLanguage) {
                        Text(stringResource(R.string.language_switching), style = MaterialTheme.typography.bodySmall)
                    }
                }
                PaletaGhostButton(
                    text = stringResource(R.string.faq),
                    onClick = onFaq,
                    modifier = Modifier.fillMaxWidth()
                )
                PaletaGhostButton(
                    text = stringResource(R.string.back),
                    onClick = onBack,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/** One FilterChip per option (label resource to value); the chip whose value equals [selected] is on. */
@Composable
private fun <T> ChoiceChips(
    options: List<Pair<Int, T>>,
    selected: T,
    onSelect: (T) -> Unit,
    enabled: Boolean = true,
) {
    // Every chip shares the same enabled flag, so they are all switched on or off together.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // selected is true when value == selected, so only options equal to the current value are
        // shown as on. A null option matches a null selection.
        options.forEach { (labelRes, value) ->
            FilterChip(
                selected = value == selected,
                onClick = { onSelect(value) },
                label = { Text(stringResource(labelRes)) },
                enabled = enabled
            )
        }
    }
}

/*
 * Saves the language tag, applies it as the app locale through AppCompatDelegate, waits 250 ms,
 * then recreates the activity found from the context if there is one.
 */
package ru.ixreto.paleta.ui.navigation

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.MutableState
import androidx.core.os.LocaleListCompat

import kotlinx.coroutines.delay

import ru.ixreto.paleta.core.di.AppContainer

internal suspend fun applyLanguage(
    container: AppContainer,
    safeTag: String,
    context: Context,
    isApplyingLanguage: MutableState<Boolean>
) {
    runCatching {
        container.localeStore.saveLanguageTag(safeTag)
        AppCompatDelegate.setApplicationLocales(
            LocaleListCompat.forLanguageTags(safeTag)
        )
        delay(250)
        // Пересоздаём активити, чтобы применить новый язык.
        context.findActivity()?.recreate()
    }
    // This runs after runCatching, so the flag is cleared even when saving, applying or recreating
    // throws.
    isApplyingLanguage.value = false
}

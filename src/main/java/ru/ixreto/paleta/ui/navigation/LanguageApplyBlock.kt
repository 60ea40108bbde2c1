/*
 * Packs the arguments of applyLanguage into an object that is itself a suspend function of
 * CoroutineScope. This lets it be handed to code expecting such a coroutine block.
 */
package ru.ixreto.paleta.ui.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ixreto.paleta.core.di.AppContainer

/**
 * The coroutine body that SettingsRouteContent launches to switch the app language.
 */
internal class LanguageApplyBlock(
    private val container: AppContainer,
    private val safeTag: String,
    private val context: Context,
    private val isApplyingLanguage: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        applyLanguage(container, safeTag, context, isApplyingLanguage)
    }
}

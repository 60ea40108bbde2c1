/*
 * Wraps a receiver as a zero-argument function that calls loadPalettes on it; the receiver is cast
 * at each call, so any other type throws ClassCastException.
 */
package ru.ixreto.paleta.ui.navigation

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.ixreto.paleta.ui.palettes.PaletteViewModel

internal class LoadPalettesReference(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    PaletteViewModel::class.java,
    "loadPalettes",
    "loadPalettes()V",
    0,
), Function0<Any?> {
    override fun invoke() {
        (receiver as PaletteViewModel).loadPalettes()
    }
}

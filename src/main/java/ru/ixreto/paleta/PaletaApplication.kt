package ru.ixreto.paleta

import android.app.Application
import ru.ixreto.paleta.core.di.AppContainer

/**
 * Creates the one AppContainer of the process.
 */
class PaletaApplication : Application() {

    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}

/*
 * Hosts the Compose UI. On create it takes the process-wide container from the Application and
 * observes the saved theme choice from its theme store. It also provides the window width class to
 * the whole tree through a composition local. A saved choice sets PaletaTheme's dark mode, and
 * with none saved the system setting decides. A change coming up from PaletaApp is written back to
 * the store in a coroutine tied to the composition, so the theme flow emits again and the tree
 * recomposes.
 */
package ru.ixreto.paleta

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import ru.ixreto.paleta.ui.navigation.PaletaApp
import ru.ixreto.paleta.ui.theme.PaletaTheme
import ru.ixreto.paleta.ui.utils.LocalWindowWidthSizeClass

class MainActivity : AppCompatActivity() {

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Application.onCreate runs before any activity is created, so the container is already
        // set when it is read here.
        val container = (application as PaletaApplication).container
        val themeStore = container.themeStore
        setContent {
            val scope = rememberCoroutineScope()
            // null follows the system setting; true and false force dark or light.
            val currentTheme by themeStore.themeFlow().collectAsState(initial = null)
            // The size class is recalculated when the window size changes, so composables reading
            // the composition local recompose, for example on rotation.
            val widthSizeClass = calculateWindowSizeClass(this).widthSizeClass
            CompositionLocalProvider(LocalWindowWidthSizeClass provides widthSizeClass) {
                PaletaTheme(darkTheme = currentTheme ?: isSystemInDarkTheme()) {
                    PaletaApp(
                        container = container,
                        currentTheme = currentTheme,
                        onChangeTheme = { theme -> scope.launch { themeStore.saveIsDarkTheme(theme) } },
                    )
                }
            }
        }
    }
}

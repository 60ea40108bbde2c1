/*
 * Shows a scrolling FAQ screen: one card lists the eleven question/answer pairs of FAQ_ITEMS, with
 * a back button below it. Each answer stays hidden until its question is tapped, and each item
 * keeps its own open or closed flag through rememberSaveable. The screen holds no other state, and
 * leaving it is left to onBack.
 */
package ru.ixreto.paleta.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.ixreto.paleta.R
import ru.ixreto.paleta.ui.components.PaletaCard
import ru.ixreto.paleta.ui.components.PaletaGhostButton
import ru.ixreto.paleta.ui.components.PaletaGradientBackground
import ru.ixreto.paleta.ui.components.PaletaSectionTitle

/** Question title to answer body, in display order. */
private val FAQ_ITEMS = listOf(
    R.string.faq_q1_title to R.string.faq_q1_body,
    R.string.faq_q2_title to R.string.faq_q2_body,
    R.string.faq_q3_title to R.string.faq_q3_body,
    R.string.faq_q4_title to R.string.faq_q4_body,
    R.string.faq_q5_title to R.string.faq_q5_body,
    R.string.faq_q6_title to R.string.faq_q6_body,
    R.string.faq_q7_title to R.string.faq_q7_body,
    R.string.faq_q8_title to R.string.faq_q8_body,
    R.string.faq_q9_title to R.string.faq_q9_body,
    R.string.faq_q10_title to R.string.faq_q10_body,
    R.string.faq_q11_title to R.string.faq_q11_body,
)

/**
 * Only onBack leaves the screen. Expanding answers never calls out.
 */
@Composable
fun FaqScreen(onBack: () -> Unit) {
    PaletaGradientBackground(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            PaletaCard(modifier = Modifier.fillMaxWidth()) {
                PaletaSectionTitle(
                    title = stringResource(R.string.faq_title),
                    subtitle = stringResource(R.string.faq_subtitle)
                )
                // The saved flag is tied to the item's place in this loop, so changing the order
                // of FAQ_ITEMS changes which answer is restored as open.
                FAQ_ITEMS.forEach { (titleRes, bodyRes) ->
                    // Tapping the question shows or hides its answer.
                    var expanded by rememberSaveable { mutableStateOf(false) }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { expanded = !expanded }
                            .padding(vertical = 6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(stringResource(titleRes), style = MaterialTheme.typography.titleSmall)
                        // A collapsed item shows only its question.
                        if (expanded) {
                            Text(stringResource(bodyRes), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
            PaletaGhostButton(
                text = stringResource(R.string.back),
                onClick = onBack,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

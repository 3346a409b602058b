// Stand-in for the VAST renderer's default overlay slot; the real one is not served here.
package talravex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/** Overlay slot (playing, secondsLeft, soundOn, onSkip, onClose): a dark-blue countdown badge while playing. */
@Composable
fun vastOverlay(): @Composable BoxScope.(Boolean, Int, Boolean, () -> Unit, () -> Unit) -> Unit =
    { playing, secondsLeft, soundOn, _, _ ->
        if (playing) BasicText("${secondsLeft}s" + if (soundOn) "" else " muted", Modifier.align(Alignment.TopStart)
            .padding(8.dp).background(Color(0xFF1E3A8A)).padding(6.dp), TextStyle(Color.White))
    }

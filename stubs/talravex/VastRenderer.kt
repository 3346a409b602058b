// Stand-in for the VAST renderer and its default slots (talravex); the real ones are not served here.
package talravex

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Calls each slot in the surface's box with the state of the ad: it starts playing with sound on,
 * the countdown at durationMs in whole seconds, skip shown only when canSkip, no end card and no
 * replay; the skip and close callbacks move it to the ended state, replay starts it again.
 */
@Composable
fun BoxScope.VastRenderer(
    ad: VastAdModel,
    durationMs: Long,
    skip: @Composable BoxScope.(Boolean, () -> Unit) -> Unit, // shown, onSkip
    toggle: @Composable BoxScope.(Boolean, Boolean, (Boolean) -> Unit) -> Unit, // shown, soundOn, onSound
    overlay: @Composable BoxScope.(Boolean, Int, Boolean, () -> Unit, () -> Unit) -> Unit, // playing, secondsLeft, soundOn, onSkip, onClose
    controls: @Composable BoxScope.(Boolean, Int, () -> Unit) -> Unit, // playing, secondsLeft, onSkip
    replay: @Composable BoxScope.(Boolean, () -> Unit) -> Unit, // shown, onReplay
    canSkip: Boolean,
    endCard: @Composable BoxScope.(Boolean, VastEndCardData) -> Unit, // shown, data
    close: @Composable BoxScope.(VastCloseAction, () -> Unit, () -> Unit) -> Unit // action, onClose, onReplay
) {
    var ended by remember { mutableStateOf(false) }
    var soundOn by remember { mutableStateOf(true) }
    val end = { ended = true }
    val again = { ended = false }
    val secondsLeft = ((durationMs + 999) / 1000).toInt()
    overlay(!ended, secondsLeft, soundOn, end, end)
    controls(!ended, secondsLeft, end)
    toggle(!ended, soundOn) { soundOn = it }
    skip(canSkip && !ended, end)
    endCard(ended, ad.endCard)
    replay(ended, again)
    close(if (ended) VastCloseAction.CloseEndCard else VastCloseAction.CloseVideo, end, again)
}

/** Skip slot: an orange "Skip" button at the bottom right when shown. */
@Composable
fun vastSkip(): @Composable BoxScope.(Boolean, () -> Unit) -> Unit =
    { shown, onSkip -> if (shown) button("Skip", Color(0xFFF97316), Alignment.BottomEnd, onSkip) }

/** Controls slot: a green bar along the bottom while playing. */
@Composable
fun vastControls(): @Composable BoxScope.(Boolean, Int, () -> Unit) -> Unit =
    { playing, _, _ ->
        if (playing) Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(6.dp).background(Color(0xFF16A34A)))
    }

/** End card slot: a purple card with the end card's title and call to action when shown. */
@Composable
fun vastEndCard(): @Composable BoxScope.(Boolean, VastEndCardData) -> Unit =
    { shown, data ->
        if (shown) Column(Modifier.fillMaxSize().background(Color(0xFF6D28D9)).padding(24.dp)) {
            BasicText(data.title, style = TextStyle(Color.White, 22.sp))
            BasicText(data.callToAction, style = TextStyle(Color.White, 16.sp))
        }
    }

/** Close slot: a red "Close" button at the top right. */
@Composable
fun vastClose(): @Composable BoxScope.(VastCloseAction, () -> Unit, () -> Unit) -> Unit =
    { _, onClose, _ -> button("Close", Color(0xFFDC2626), Alignment.TopEnd, onClose) }

@Composable
private fun BoxScope.button(word: String, color: Color, where: Alignment, onClick: () -> Unit) =
    BasicText(word, Modifier.align(where).padding(8.dp).background(color).clickable(onClick = onClick).padding(8.dp),
        TextStyle(Color.White))

// The VAST renderer wrapper with the default slots (and its own toggle and replay), drawn headless:
// java -cp target/classes:target/test-classes:$(cat target/cp.txt) examples.VastPngKt vast.png (README).
package examples

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import java.io.File
import talravex.*

fun main(args: Array<String>) {
    // The toggle and replay slots are inline lambdas that draw only while shown is true: tapping
    // "Sound on"/"Muted" calls onSound with the flipped value, and tapping "Replay" calls
    // onReplay; the other five slots come from the default providers.
    val wrapper = VastRendererWrapper(
        ad = VastAdModel(VastEndCardData("Puzzle", "Install now")),
        durationMs = 15_000,
        skip = { DefaultVastSkipProvider.provide() },
        toggle = { { shown, soundOn, onSound -> if (shown) BasicText(if (soundOn) "Sound on" else "Muted",
            Modifier.align(Alignment.TopCenter).padding(8.dp).clickable { onSound(!soundOn) }, TextStyle(Color.White)) } },
        overlay = { DefaultVastOverlayProvider.provide() },
        controls = { DefaultVastControlsProvider.provide() },
        replay = { { shown, onReplay -> if (shown) BasicText("Replay",
            Modifier.align(Alignment.BottomStart).padding(8.dp).clickable(onClick = onReplay), TextStyle(Color.White)) } },
        canSkip = true,
        endCard = { DefaultVastEndCardProvider.provide() },
        close = { DefaultVastCloseProvider.provide() })
    // Composes the wrapper into an off-screen 360×640 pixel scene, with no window.
    val scene = ImageComposeScene(360, 640) { wrapper() }
    // Renders one frame and writes it as PNG, to the first argument or else vast.png; the !!
    // throws if encoding yields no data.
    File(args.firstOrNull() ?: "vast.png").writeBytes(scene.render().encodeToData()!!.bytes)
    // Closed only after the bytes are written, since rendering needs the open scene.
    scene.close()
}

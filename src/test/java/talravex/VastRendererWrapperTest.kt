/*
 * Composes VastRendererWrapper once on an image scene, with a recording lambda in each slot, and
 * checks the state each slot is first given plus the size the skip slot takes.
 */
package talravex

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Test

class VastRendererWrapperTest {
    private val card = VastEndCardData("Title", "Install")

    /** Composes the wrapper with recording slots; returns what each slot was told and the skip slot's size. */
    private fun compose(canSkip: Boolean): Pair<Map<String, List<Any?>>, IntSize> {
        // Each slot stores only its latest arguments under its name.
        val seen = sortedMapOf<String, List<Any?>>()
        // Set by the skip slot's Box once layout has measured it.
        var size = IntSize.Zero
        // The 4_500 passed here shows up as 5 seconds in the overlay and the controls.
        val wrapper = VastRendererWrapper(VastAdModel(card), 4_500,
            skip = { { shown, _ -> seen["skip"] = listOf(shown); Box(Modifier.matchParentSize().onSizeChanged { size = it }) } },
            toggle = { { shown, soundOn, _ -> seen["toggle"] = listOf(shown, soundOn) } },
            overlay = { { playing, seconds, soundOn, _, _ -> seen["overlay"] = listOf(playing, seconds, soundOn) } },
            controls = { { playing, seconds, _ -> seen["controls"] = listOf(playing, seconds) } },
            replay = { { shown, _ -> seen["replay"] = listOf(shown) } },
            canSkip = canSkip,
            endCard = { { shown, data -> seen["endCard"] = listOf(shown, data) } },
            close = { { action, _, _ -> seen["close"] = listOf(action) } })
        // Renders one frame at 120 by 200 and closes the scene, so every slot is composed.
        ImageComposeScene(120, 200) { wrapper() }.apply { render(); close() }
        return seen to size
    }

    @Test
    fun composingInvokesEachSlotInTheSurfaceWithTheStartedState() {
        val (seen, size) = compose(canSkip = true)
        // At start the video plays with sound on; replay and the end card are hidden, and close
        // offers CloseVideo.
        assertEquals(mapOf("close" to listOf(VastCloseAction.CloseVideo), "controls" to listOf(true, 5),
            "endCard" to listOf(false, card), "overlay" to listOf(true, 5, true), "replay" to listOf(false),
            "skip" to listOf(true), "toggle" to listOf(true, true)), seen)
        // The skip slot fills the whole 120 by 200 surface.
        assertEquals(IntSize(120, 200), size)
        // Without canSkip the skip slot is still composed, but told it is hidden.
        assertEquals(listOf(false), compose(canSkip = false).first["skip"])
    }
}

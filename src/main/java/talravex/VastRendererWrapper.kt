/*
 * Keeps an ad model, a duration, a skip flag and composable factories for the ad's UI slots, and
 * renders them on demand. When invoked, it calls each factory to get a BoxScope slot lambda and
 * passes these lambdas, with the stored values, to VastRenderer inside vastSurface.
 */
package talravex

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

class VastRendererWrapper(
    private val ad: VastAdModel,
    private val durationMs: Long,
    private val skip: @Composable () -> (@Composable BoxScope.(Boolean, () -> Unit) -> Unit),
    private val toggle: @Composable () -> (@Composable BoxScope.(Boolean, Boolean, (Boolean) -> Unit) -> Unit),
    private val overlay: @Composable () -> (@Composable BoxScope.(Boolean, Int, Boolean, () -> Unit, () -> Unit) -> Unit),
    private val controls: @Composable () -> (@Composable BoxScope.(Boolean, Int, () -> Unit) -> Unit),
    private val replay: @Composable () -> (@Composable BoxScope.(Boolean, () -> Unit) -> Unit),
    private val canSkip: Boolean,
    private val endCard: @Composable () -> (@Composable BoxScope.(Boolean, VastEndCardData) -> Unit),
    private val close: @Composable () -> (@Composable BoxScope.(VastCloseAction, () -> Unit, () -> Unit) -> Unit)
) {
    @Composable
    operator fun invoke() {
        vastSurface {
            VastRenderer(
                ad = ad,
                durationMs = durationMs,
                skip = skip(),
                toggle = toggle(),
                overlay = overlay(),
                controls = controls(),
                replay = replay(),
                canSkip = canSkip,
                endCard = endCard(),
                close = close()
            )
        }
    }
}

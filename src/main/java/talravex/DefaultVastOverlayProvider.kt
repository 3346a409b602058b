/*
 * Wraps the composable vastOverlay() call in a singleton object's provide function.
 */
package talravex

import androidx.compose.runtime.Composable

object DefaultVastOverlayProvider { @Composable fun provide() = vastOverlay() }

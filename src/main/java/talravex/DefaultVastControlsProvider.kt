/*
 * Wraps the composable vastControls() call in a singleton object's provide function.
 */
package talravex

import androidx.compose.runtime.Composable

object DefaultVastControlsProvider { @Composable fun provide() = vastControls() }

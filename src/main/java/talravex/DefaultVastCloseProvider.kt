/*
 * Wraps the composable vastClose() call in a singleton object's provide function.
 */
package talravex

import androidx.compose.runtime.Composable

object DefaultVastCloseProvider { @Composable fun provide() = vastClose() }

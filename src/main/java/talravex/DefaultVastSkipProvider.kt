/*
 * Wraps the composable vastSkip() call in a singleton object's provide function.
 */
package talravex

import androidx.compose.runtime.Composable

object DefaultVastSkipProvider { @Composable fun provide() = vastSkip() }

/*
 * Wraps the composable vastEndCard() call in a singleton object's provide function.
 */
package talravex

import androidx.compose.runtime.Composable

object DefaultVastEndCardProvider { @Composable fun provide() = vastEndCard() }

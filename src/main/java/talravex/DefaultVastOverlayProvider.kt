package talravex

import androidx.compose.runtime.Composable
import j5.vastOverlay

object DefaultVastOverlayProvider { @Composable fun provide() = vastOverlay() }

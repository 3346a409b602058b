// Stand-in for the VAST renderer's ad model (o5); the real one is not served here.
package o5

import n5.VastEndCardData

/** The ad the renderer plays; its end card is shown once the ad has ended. */
data class VastAdModel(val endCard: VastEndCardData)

// Stand-in for the VAST renderer's ad model; the real one is not served here.
package talravex

/** The ad the renderer plays; its end card is shown once the ad has ended. */
data class VastAdModel(val endCard: VastEndCardData)

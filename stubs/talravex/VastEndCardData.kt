// Stand-in for the VAST renderer's end card data and close action; the real ones are not served here.
package talravex

/** What the end card shows. */
data class VastEndCardData(val title: String, val callToAction: String)

/** What the close button closes: the playing video, or the end card after the ad has ended. */
enum class VastCloseAction { CloseVideo, CloseEndCard }

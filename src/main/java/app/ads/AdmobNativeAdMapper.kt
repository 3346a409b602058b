/*
 * Copies the fields of a loaded Google native ad into a unified native ad mapper so the mediation
 * layer can render it. The init block runs once per mapper and sets each text, rating, price and
 * store field only when the source value is non-null. It then builds the media view and the ad
 * choices view with the constructor's context. Click handling and impression recording are left
 * unoverridden, so this mapper does not take them over.
 */
package app.ads

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

class AdmobNativeAdMapper(
    nativeAd: NativeAd,
    val context: Context
) : UnifiedNativeAdMapper() {

    init {
        setExtras(nativeAd.getExtras())
        nativeAd.getHeadline()?.let { setHeadline(it) }
        nativeAd.getBody()?.let { setBody(it) }
        nativeAd.getCallToAction()?.let { setCallToAction(it) }

        // The icon is mapped only when it has both a drawable and a URI; getScale here reads the
        // icon image's own scale.
        nativeAd.getIcon()?.run {
            val drawable = this.getDrawable()
            val uri = this.getUri()
            if (drawable != null && uri != null) {
                setIcon(MappedImage(drawable, uri, getScale()))
            }
        }

        nativeAd.getStarRating()?.let { setStarRating(it) }
        nativeAd.getAdvertiser()?.let { setAdvertiser(it) }
        nativeAd.getPrice()?.let { setPrice(it) }
        nativeAd.getStore()?.let { setStore(it) }

        addMediaView(nativeAd)
        addAdChoices(nativeAd)

        setOverrideClickHandling(false)
        setOverrideImpressionRecording(false)
    }

    /**
     * Add option choices image or text
     */
    fun addAdChoices(ad: NativeAd) {
        val adChoicesText = ad.adChoicesInfo?.text
        val adChoicesImages = ad.adChoicesInfo?.images

        // An image is preferred over text. If the first image has no drawable, nothing is set, and
        // the text is not used in its place.
        if (adChoicesImages != null && adChoicesImages.isNotEmpty()) {
            val image = adChoicesImages[0]
            val adChoicesContainer = ImageView(context)
            image.drawable?.let {
                adChoicesContainer.setImageDrawable(it)
                setAdChoicesContent(adChoicesContainer)
            }
        } else if (adChoicesText != null && adChoicesText.isNotEmpty()) {
            val adChoicesContainer = TextView(context)
            adChoicesContainer.text = adChoicesText
            setAdChoicesContent(adChoicesContainer)
        }
    }

    /**
     * Add a media view to the native ad.
     */
    fun addMediaView(ad: NativeAd) {
        val images = ad.images
        if (images.isEmpty()) {
            // No image to add
            return
        }

        // Only the first image becomes the media view.
        val image = images[0]
        val mediaContainer = ImageView(context)
        image.drawable?.let {
            mediaContainer.setImageDrawable(it)
            setMediaView(mediaContainer)
            // The aspect ratio is the drawable's width over its height; for example, 1200 by 600
            // pixels gives 2.0.
            setMediaContentAspectRatio(it.intrinsicWidth.toFloat() / it.intrinsicHeight)
        }
    }

    /**
     * Adapts a drawable, URI and scale to the formats image type that setIcon takes.
     */
    private class MappedImage(
        private val drawable: Drawable,
        private val uri: Uri,
        private val scale: Double
    ) : com.google.android.gms.ads.formats.NativeAd.Image() {
        override fun getDrawable(): Drawable {
            return drawable
        }

        override fun getScale(): Double {
            return scale
        }

        override fun getUri(): Uri {
            return uri
        }
    }
}

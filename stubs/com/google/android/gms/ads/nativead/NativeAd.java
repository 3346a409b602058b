// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here): the assets of a loaded
// native ad. What the server's creative holds is set by a test or the start's script with the
// chained setters and MobileAds.setNativeAd; a plain ad has none.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private String headline, body, callToAction, advertiser, price, store;
    private Double starRating;
    private Image icon;
    private List<Image> images = new ArrayList<>();
    private AdChoicesInfo adChoicesInfo;
    private Bundle extras = new Bundle();

    public NativeAd() {
    }

    /** The ad that a custom event's mapper describes. */
    public NativeAd(UnifiedNativeAdMapper m) {
        headline = m.getHeadline();
        body = m.getBody();
        callToAction = m.getCallToAction();
        advertiser = m.getAdvertiser();
        price = m.getPrice();
        store = m.getStore();
        starRating = m.getStarRating();
        extras = m.getExtras();
        if (m.getIcon() != null) icon = new Image(m.getIcon().getDrawable(), m.getIcon().getUri(), m.getIcon().getScale());
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public String getAdvertiser() { return advertiser; }
    public String getPrice() { return price; }
    public String getStore() { return store; }
    public Double getStarRating() { return starRating; }
    public Image getIcon() { return icon; }
    public List<Image> getImages() { return images; }
    public AdChoicesInfo getAdChoicesInfo() { return adChoicesInfo; }
    public Bundle getExtras() { return extras; }

    public NativeAd setHeadline(String v) { headline = v; return this; }
    public NativeAd setBody(String v) { body = v; return this; }
    public NativeAd setCallToAction(String v) { callToAction = v; return this; }
    public NativeAd setAdvertiser(String v) { advertiser = v; return this; }
    public NativeAd setPrice(String v) { price = v; return this; }
    public NativeAd setStore(String v) { store = v; return this; }
    public NativeAd setStarRating(Double v) { starRating = v; return this; }
    public NativeAd setIcon(Image v) { icon = v; return this; }
    public NativeAd setImages(List<Image> v) { images = v; return this; }
    public NativeAd setAdChoicesInfo(AdChoicesInfo v) { adChoicesInfo = v; return this; }
    public NativeAd setExtras(Bundle v) { extras = v; return this; }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;
        private final double scale;

        public Image(Drawable drawable, Uri uri, double scale) {
            this.drawable = drawable;
            this.uri = uri;
            this.scale = scale;
        }

        public Drawable getDrawable() { return drawable; }
        public Uri getUri() { return uri; }
        public double getScale() { return scale; }
    }

    public static class AdChoicesInfo {
        private final CharSequence text;
        private final List<Image> images;

        public AdChoicesInfo(CharSequence text, List<Image> images) {
            this.text = text;
            this.images = images;
        }

        public CharSequence getText() { return text; }
        public List<Image> getImages() { return images; }
    }
}

// Stand-in for Google Mobile Ads' UnifiedNativeAdMapper (the SDK is not served here): holds the
// assets a custom event maps.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

public class UnifiedNativeAdMapper {
    private String headline, body, callToAction, advertiser, price, store;
    private Double starRating;
    private NativeAd.Image icon;
    private View mediaView, adChoicesContent;
    private float mediaContentAspectRatio;
    private Bundle extras = new Bundle();

    public void setHeadline(String v) { headline = v; }
    public void setBody(String v) { body = v; }
    public void setCallToAction(String v) { callToAction = v; }
    public void setAdvertiser(String v) { advertiser = v; }
    public void setPrice(String v) { price = v; }
    public void setStore(String v) { store = v; }
    public void setStarRating(Double v) { starRating = v; }
    public void setIcon(NativeAd.Image v) { icon = v; }
    public void setMediaView(View v) { mediaView = v; }
    public void setMediaContentAspectRatio(float v) { mediaContentAspectRatio = v; }
    public void setAdChoicesContent(View v) { adChoicesContent = v; }
    // This stand-in neither handles clicks nor records impressions itself.
    public void setOverrideClickHandling(boolean v) { }
    public void setOverrideImpressionRecording(boolean v) { }
    public void setExtras(Bundle v) { extras = v; }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public String getAdvertiser() { return advertiser; }
    public String getPrice() { return price; }
    public String getStore() { return store; }
    public Double getStarRating() { return starRating; }
    public NativeAd.Image getIcon() { return icon; }
    public View getMediaView() { return mediaView; }
    public float getMediaContentAspectRatio() { return mediaContentAspectRatio; }
    public View getAdChoicesContent() { return adChoicesContent; }
    public Bundle getExtras() { return extras; }
}

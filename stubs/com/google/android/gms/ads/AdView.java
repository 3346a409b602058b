// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): a real view. A load posts
// loaded (or failed); the loaded ad records its impression and paid event once the view is shown;
// it refreshes every 60 s while resumed. A loaded ad measures to its AdSize and shows a plain
// placeholder (blue for banners, green for MRECs) with its unit id. A custom-event unit hosts its
// adapter's view instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class AdView extends FrameLayout {
    static final long REFRESH_MS = 60_000;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private AdRequest request;
    private boolean loaded, impressed, paused, destroyed, refreshDue, mediated;
    private final Runnable refresh = () -> {
        if (paused) refreshDue = true; else loadAd(request);
    };

    public AdView(Context context) {
        super(context);
    }

    private boolean placeholder() {
        return loaded && !mediated && !destroyed && adSize != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!placeholder()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * dp), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * dp), heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (placeholder()) {
            canvas.drawColor(adSize.getHeight() >= 250 ? Color.rgb(46, 125, 50) : Color.rgb(21, 101, 192));
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(14 * getResources().getDisplayMetrics().density);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(adUnitId, getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2, text);
        }
        super.dispatchDraw(canvas);
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { paidListener = listener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    /**
     * The request's content is ignored, unlike the SDK; it is kept only so that a refresh can
     * repeat the load.
     */
    public void loadAd(AdRequest request) {
        MobileAds.log("AdView.loadAd " + adUnitId + " " + adSize);
        if (destroyed) return;
        this.request = request;
        MobileAds.cancel(refresh);
        String[] event = MobileAds.customEvent(adUnitId);
        if (event != null) {
            mediated = true;
            MobileAds.adapter(event[0]).loadBannerAd(new MediationBannerAdConfiguration(getContext(), event[1], adSize),
                    new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                        @Override
                        public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                            View view = ad.getView();
                            if (view.getParent() != AdView.this) {
                                removeAllViews();
                                addView(view);
                            }
                            loaded(new ResponseInfo(event[0]));
                            return forward;
                        }

                        @Override
                        public void onFailure(AdError e) {
                            adListener.onAdFailedToLoad(new LoadAdError(e.getCode(), e.getMessage(), e.getDomain()));
                        }
                    });
            return;
        }
        LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.post(() -> {
            if (destroyed) return;
            MobileAds.log("AdView " + adUnitId + (error == null ? ": loaded" : ": failed, " + error.getMessage()));
            if (error != null) adListener.onAdFailedToLoad(error); else loaded(new ResponseInfo(MobileAds.adapterClassName()));
        });
    }

    private void loaded(ResponseInfo info) {
        responseInfo = info;
        loaded = true;
        requestLayout();
        invalidate();
        impressed = false;
        adListener.onAdLoaded();
        impress();
        if (!mediated) MobileAds.postDelayed(refresh, REFRESH_MS);
    }

    /** A plainly filled ad records its impression the first time it is on screen. */
    private void impress() {
        if (loaded && !impressed && !destroyed && !mediated && isShown()) {
            impressed = true;
            MobileAds.log("AdView " + adUnitId + ": impression");
            adListener.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(MobileAds.paidValue());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MobileAds.post(this::impress);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        MobileAds.post(this::impress);
    }

    /** A tap on a loaded ad: clicked, opened, and closed when the user comes back. */
    @Override
    public boolean performClick() {
        // In the SDK, clicks come from taps inside the ad's own content, and closed is reported
        // only when the user comes back; here a performClick on the view itself reports clicked,
        // opened and closed together.
        if (loaded && !mediated) {
            MobileAds.log("AdView " + adUnitId + ": click");
            MobileAds.post(() -> {
                adListener.onAdClicked();
                adListener.onAdOpened();
                adListener.onAdClosed();
            });
        }
        return super.performClick();
    }

    public void pause() {
        MobileAds.log("AdView.pause " + adUnitId);
        paused = true;
    }

    public void resume() {
        MobileAds.log("AdView.resume " + adUnitId);
        paused = false;
        if (refreshDue) {
            refreshDue = false;
            loadAd(request);
        }
    }

    public void destroy() {
        MobileAds.log("AdView.destroy " + adUnitId);
        destroyed = true;
        MobileAds.cancel(refresh);
        removeAllViews();
    }

    private final MediationBannerAdCallback forward = new MediationBannerAdCallback() {
        public void reportAdClicked() { adListener.onAdClicked(); }
        public void reportAdImpression() {
            adListener.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(MobileAds.paidValue());
        }
        public void onAdOpened() { adListener.onAdOpened(); }
        public void onAdClosed() { adListener.onAdClosed(); }
    };
}

// Stand-in for AppLovin's MaxAdView (the MAX SDK is not served here): a real View for banners and
// MRECs. A load answers as MaxAd's setters set; the loaded ad is displayed (with its revenue) once
// the view is attached, and while auto refresh runs a new ad is loaded every refresh interval. A
// loaded ad measures to its format's size and shows a plain placeholder (blue for banners, green
// for MRECs) with its unit id.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "AppLovinSdk";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile long refreshMillis = 30_000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Runnable refresh = this::loadAd;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private MaxAd ad;
    private boolean displayed;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ad == null || destroyed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(format.getSize().getWidth() * dp), widthMeasureSpec),
                resolveSize(Math.round(format.getSize().getHeight() * dp), heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (ad != null && !destroyed) {
            // A loaded ad is drawn as a plain colored box with its unit id, not as a real creative
            // as in the MAX SDK.
            canvas.drawColor(format == MaxAdFormat.MREC ? Color.rgb(46, 125, 50) : Color.rgb(21, 101, 192));
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(14 * getResources().getDisplayMetrics().density);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(adUnitId, getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2, text);
        }
        super.dispatchDraw(canvas);
    }

    /** The refresh interval the server sets for ad views (30 s by default). */
    public static void setRefreshMillis(long millis) {
        refreshMillis = millis;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Extra parameters are only logged here and then dropped, unlike the MAX SDK, which passes
     * them on with its ad requests; setLocalExtraParameter below does the same.
     */
    public void setExtraParameter(String key, String value) {
        Log.i(TAG, format + " " + adUnitId + " setExtraParameter " + key + "=" + value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        Log.i(TAG, format + " " + adUnitId + " setLocalExtraParameter " + key + "=" + value);
    }

    public void loadAd() {
        Log.i(TAG, format + " " + adUnitId + " loadAd");
        // The load's outcome is whatever MaxAd's setters set, not a network answer as in the MAX
        // SDK.
        MaxError error = MaxAd.loadError(adUnitId);
        MaxAd served = error == null ? new MaxAd(adUnitId, format) : null;
        MAIN.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                Log.i(TAG, format + " " + adUnitId + " onAdLoadFailed " + error);
                listener.onAdLoadFailed(adUnitId, error);
                scheduleRefresh();
                return;
            }
            ad = served.withPlacement(placement);
            displayed = false;
            requestLayout();
            invalidate();
            Log.i(TAG, "onAdLoaded " + ad);
            listener.onAdLoaded(ad);
            display();
        });
    }

    public void startAutoRefresh() {
        Log.i(TAG, format + " " + adUnitId + " startAutoRefresh");
        autoRefresh = true;
        if (displayed) {
            scheduleRefresh();
        }
    }

    public void stopAutoRefresh() {
        Log.i(TAG, format + " " + adUnitId + " stopAutoRefresh");
        autoRefresh = false;
        MAIN.removeCallbacks(refresh);
    }

    public void destroy() {
        Log.i(TAG, format + " " + adUnitId + " destroy");
        destroyed = true;
        MAIN.removeCallbacks(refresh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (ad == null || displayed || destroyed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        MaxAd shown = ad;
        MAIN.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            Log.i(TAG, "onAdDisplayed " + shown);
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                Log.i(TAG, "onAdRevenuePaid " + shown);
                revenueListener.onAdRevenuePaid(shown);
            }
        });
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        MAIN.removeCallbacks(refresh);
        if (autoRefresh && !destroyed) {
            // The interval comes from the static setRefreshMillis, which is shared by every view,
            // while the MAX SDK takes it from the server's settings.
            MAIN.postDelayed(refresh, refreshMillis);
        }
    }
}

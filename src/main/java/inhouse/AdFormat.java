package inhouse;

/** In-house ad formats; the name travels in the intent and in the events to Unity. */
public enum AdFormat {
    Banner,
    Interstitial,
    Rewarded
}

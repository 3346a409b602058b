package com.welsalin.ad;

/** Intent extras that WelsaLinAds writes and FullscreenActivity reads. */
final class AdIntentKeys {
    static final String PACKAGE_NAME = "package_name";
    static final String VIDEO_URL = "video_url";
    static final String AD_TYPE = "ad_type";
}

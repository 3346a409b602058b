package com.adsdk.android.ads.gdpr;

import android.content.Context;

import androidx.annotation.Nullable;

import com.adsdk.android.ads.util.OxRemoteConfigHelper;

/**
 * A GDPR tool chosen by remote config ("gdpr_tool": MAX or GOOGLE_UMP) overrides the app's
 * default. Inferred from GdprManager, its only caller.
 */
public class GdprToolConfig {
    @Nullable
    private static GDPRTool gdprTool;

    public static void load(Context context) {
        String name = OxRemoteConfigHelper.getString("gdpr_tool", null);
        gdprTool = null;
        for (GDPRTool tool : GDPRTool.values()) {
            if (tool.name().equals(name)) gdprTool = tool;
        }
    }

    @Nullable
    public static GDPRTool getGdprTool() {
        return gdprTool;
    }
}

package app.ads;

import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Static logging wrapper. Every call does nothing until setLoggingEnabled(true), and all output
 * uses the tag "OxAdSdk".
 */
public class SdkLog {
    public static boolean enabled;

    /**
     * 设置是否启用日志
     *
     * @param enable true表示启用日志，false表示禁用
     */
    public static void setLoggingEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * 获取当前接入的mediation标识
     *
     * @return mediation标识字符串，如果未接入mediation则返回空字符串
     */
    public static String getMediationPrefix() {
        // 检查SDK是否已初始化
        if (!OxAdSdkManager.getInstance().isSdkInitialed()) {
            // No prefix is added before initialization or when there is no context.
            return "";
        }
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        // 获取当前接入的mediation
        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(context);
        // 根据mediation平台返回对应的标识
        if (mediationPlatform == 0) {
            // Platform 0 maps to MAX and 1 to AdMob; any other value gives no prefix. The trailing
            // ", " separates the prefix from the message.
            return "[Mediation: MAX], ";
        } else if (mediationPlatform == 1) {
            return "[Mediation: AdMob], ";
        }
        // 如果没有接入mediation或其他情况，返回空字符串
        return "";
    }

    /**
     * 输出 Debug 级别日志
     *
     * @param message 日志内容
     */
    public static void logDebug(String message) {
        // The prefix is built only when logging is enabled, so disabled logging never queries
        // OxAdSdkManager.
        if (enabled) {
            Log.d("OxAdSdk", getMediationPrefix() + message);
        }
    }

    /**
     * 输出 Info 级别日志
     *
     * @param message 日志内容
     */
    public static void logInfo(String message) {
        if (enabled) {
            Log.i("OxAdSdk", getMediationPrefix() + message);
        }
    }

    /**
     * 输出 Error 级别日志
     *
     * @param message 错误信息
     */
    public static void logError(String message) {
        if (enabled) {
            Log.e("OxAdSdk", getMediationPrefix() + message);
        }
    }

    /**
     * 输出 Warning 级别日志
     *
     * @param message 警告信息
     */
    public static void logWarning(String message) {
        if (enabled) {
            Log.w("OxAdSdk", getMediationPrefix() + message);
        }
    }

    /**
     * 输出 Debug 级别日志，带自定义标签
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public static void logDebugWithTag(String tag, String message) {
        if (enabled) {
            // The tag comes first. Example output: "[tag] [Mediation: AdMob], message".
            message = getMediationPrefix() + message;
            Log.d("OxAdSdk", "[" + tag + "] " + message);
        }
    }

    /**
     * 输出 Error 级别日志，带自定义标签
     *
     * @param tag     日志标签
     * @param message 错误信息
     */
    public static void logErrorWithTag(String tag, String message) {
        if (enabled) {
            message = getMediationPrefix() + message;
            Log.e("OxAdSdk", "[" + tag + "] " + message);
        }
    }

    /**
     * 输出 Warning 级别日志，带自定义标签
     *
     * @param tag     日志标签
     * @param message 警告信息
     */
    public static void logWarningWithTag(String tag, String message) {
        if (enabled) {
            message = getMediationPrefix() + message;
            Log.w("OxAdSdk", "[" + tag + "] " + message);
        }
    }
}

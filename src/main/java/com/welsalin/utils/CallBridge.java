/*
 * Static helpers called from Unity. They send the sign-in token to a fixed game object, report the
 * device name and time zone, and open a page, preferring an installed app over the web and going
 * through an app chooser.
 */
package com.welsalin.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CallBridge {
    /// <summary>
    /// 用来调用Unity脚本里的回调接口
    /// </summary>


    public static final String GAME_OBJECT_NAME = "WelsaLinCallBridge";
    public static void SendGoogleSignInRsp(String token)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "GoogleSignInRsp", token);
    }

    // 打开 Facebook
    public static void openFbPage(final String id, final String pageUrl) {
        Activity unityActivity = UnityPlayer.currentActivity;
        // The lookup and launch are queued on the UI thread, so this method returns before they
        // run.
        unityActivity.runOnUiThread(() -> {
            openFacebook(id, pageUrl);
        });
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: "Acme" with "Acme X1" gives "acme x1", and "Acme" with "X1"
        // also gives "acme x1". The prefix test is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model.toLowerCase();
        } else {
            return (manufacturer + " " + model).toLowerCase();
        }
    }

    public static String getTimeZone() {
        // Returns a zone id such as "Europe/Paris", not an offset.
        return TimeZone.getDefault().getID();
    }

    private static void openFacebook(String id, String pageUrl) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/" + id));
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean facebookInstalled = !activities.isEmpty();
        if (!facebookInstalled) {
            intent.setData(Uri.parse("https://www.facebook.com/" + pageUrl));

            startChooserIntent(intent);
        } else {
            startChooserIntent(intent);
        }
    }

    private static void startChooserIntent(Intent intent) {
        try {
            List<Intent> intents = new ArrayList<>();
            Set<String> resolverPackages = new HashSet<>();
            Activity unityActivity = UnityPlayer.currentActivity;
            PackageManager packageManager = unityActivity.getPackageManager();

            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo info : activities) {
                // Every handler except this app gets its own copy of the intent, so the app never
                // handles its own link.
                if (!info.activityInfo.packageName.equals(unityActivity.getPackageName())) {
                    Intent packageIntent = new Intent(intent);
                    packageIntent.setPackage(info.activityInfo.packageName);
                    resolverPackages.add(info.activityInfo.packageName);
                    intents.add(packageIntent);
                }
            }

            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            if (info != null) {
                // When only this app can handle the intent, nothing is launched.
                if (resolverPackages.isEmpty()) {
                    return;
                }

                // If the default handler is one of the other apps, it opens directly. Otherwise a
                // chooser shows the first copy as its main choice and the rest as extra choices.
                if (resolverPackages.contains(info.activityInfo.packageName)) {
                    startActivityLogged(unityActivity, intent);
                } else {

                    Intent chooser = Intent.createChooser(intents.remove(0), "");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                    startActivityLogged(unityActivity, chooser);
                }
            }
        } catch (Exception ex) {

            // Failures are only logged; the caller is not told.
            Log.e("Sugars", "startActivity", ex);
        }
    }


    public static void startActivityLogged(Activity activity, Intent intent){
        // Logs a fixed marker line before each launch; a null intent is then ignored.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            // 如果 intent 为 null，直接返回，不执行任何操作
            return;
        }
        activity.startActivity(intent);
    }
}

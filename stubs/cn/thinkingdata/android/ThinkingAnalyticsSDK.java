// Stand-in for the ThinkingData analytics SDK (not served here): logs each event and user property
// set and keeps them in `tracked` and `userSets`.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    /** Every tracked event, in order, as "name properties". */
    public final List<String> tracked = new ArrayList<>();
    /** Every user_set, in order, as its JSON. */
    public final List<String> userSets = new ArrayList<>();
    public final String appId;

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalytics", appId + " track " + eventName + " " + properties);
        tracked.add(eventName + " " + properties);
    }

    public void user_set(JSONObject properties) {
        Log.i("ThinkingAnalytics", appId + " user_set " + properties);
        userSets.add(String.valueOf(properties));
    }
}

/*
 * Lazily created singleton that holds the consent preferences, the consent flags and the listener
 * of the current dialog flow. Showing either dialog records the dismiss listener, marks a dialog
 * as showing and registers the manager for preference changes. The next change to the consent key
 * sets the ad SDK's consent from the stored value, notifies every ConsentListener and unregisters
 * the manager, so later writes are ignored until another dialog is shown.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide consent state. The stored choice is kept under "pref_custom_consent_string" in the
 * "prilaren_preferences" file.
 */
public class ConsentDialogManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static volatile ConsentDialogManager instance;
    public final Context appContext;
    public final SharedPreferences preferences;
    /**
     * Iterated while holding this object's monitor; as a set, it holds each listener at most once.
     */
    public final Set<ConsentListener> listeners = new HashSet<>();
    /**
     * Changed only through setConsentGiven; ConsentDialog's Back button reads it to decide whether
     * the flow ends.
     */
    public boolean consentGiven = false;
    public boolean dialogShowing = false;

    /**
     * Replaced by each show call, so only the latest flow's listener is notified.
     */
    public ConsentDismissListener dismissListener;

    public ConsentDialogManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("prilaren_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static ConsentDialogManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ConsentDialogManager.class) {
                if (null == instance) {
                    instance = new ConsentDialogManager(context);
                }
            }
        }
        return instance;
    }

    @Nullable
    public static String getPrivacyPolicyUrl() {
        return GdprManager.INSTANCE.getPrivacyPolicyUrl();
    }

    public final void revokeConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(false, appContext);
    }

    public final void grantConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(true, appContext);
    }

    public void showConsentDialog(Activity activity, ConsentDismissListener listener) {
        dismissListener = listener;
        new ConsentDialog(activity).show();
        dialogShowing = true;
        // Registered after show, so the choice saved by the dialog is caught by
        // onSharedPreferenceChanged.
        registerPrefListener();
    }

    public void showPrivacyDialog(Activity activity, ConsentDismissListener listener) {
        dismissListener = listener;
        new PrivacyDialog(activity).show();
        dialogShowing = true;
        registerPrefListener();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isConsentGiven() {
        return consentGiven;
    }

    public void setConsentGiven(boolean givenStatus) {
        consentGiven = givenStatus;
    }

    public boolean isConsentUndecided() {
        // True when the key is absent or holds -1; false when preferences is null.
        return preferences != null && preferences.getInt("pref_custom_consent_string", -1) == -1;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void dismissDialog() {
        dialogShowing = false;
        if (null != dismissListener) {
            // The listener is kept after being called, so each later dismissDialog call notifies
            // it again.
            dismissListener.onDismiss();
        }
    }

    public final void registerPrefListener() {
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public final void unregisterPrefListener() {
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_custom_consent_string".equals(key)) {
            // 1 = accepted, 0 = rejected, -1 = undecided
            int userConsent = preferences.getInt("pref_custom_consent_string", -1);
            // 1 grants and 0 revokes ad SDK consent; -1 or any other value leaves it as it is.
            switch (userConsent) {
                case 1:
                    grantConsent();
                    break;
                case 0:
                    revokeConsent();
                    break;
            }

            synchronized (this) {
                for (ConsentListener listener : listeners) {
                    switch (userConsent) {
                        case 1:
                            listener.onConsentAccepted();
                            break;
                        case 0:
                            listener.onConsentRejected();
                            break;
                        case -1:
                            listener.onConsentReset();
                            break;
                    }
                }
            }
            // Runs after any change to this key, including -1, and ends observation until the next
            // show call.
            unregisterPrefListener();
        }
    }

    public interface ConsentDismissListener {
        void onDismiss();
    }


    public interface ConsentListener {

        void onConsentAccepted();

        void onConsentRejected();

        void onConsentReset();

    }
}

/*
 * Non-cancelable notice that shows the app name inside a content string and offers two paths.
 * Accept stores consent 1 and ends the flow through ConsentDialogManager.dismissDialog. More
 * replaces this dialog with ConsentDialog without ending the flow, so the manager's dismiss
 * listener fires later from that dialog.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.union.game.R;

/**
 * Dialog informing the user that the app collects personal information.
 */
public class PrivacyDialog extends Dialog {
    // 1 = accepted, 0 = rejected, -1 = undecided
    public int consentResult = -1;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Logged in the constructor, so the event is counted even if show is never called.
        AdEventTracker.logEvent("show_sdk_consent_privacy", null);
        setContentView(R.layout.prilaren_consent_privacy_fragment);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // app name
        String defaultAppName = context.getString(R.string.prilaren_consent_privacy_app_name_default);
        String appName = AppNameProvider.getAppName(context);
        // Falls back to the default name when the provider returns null or an empty string.
        if (TextUtils.isEmpty(appName)) appName = defaultAppName;
        AppCompatTextView contentText = findViewById(R.id.prilaren_consent_privacy_content);
        // The content resource is a format string with appName as its only argument.
        String strContent = String.format(context.getString(R.string.prilaren_consent_privacy_content), appName);
        contentText.setText(strContent);
        // accept.
        findViewById(R.id.prilaren_consent_privacy_accept).setOnClickListener(v -> onAcceptClicked(context, v));
        // more.
        findViewById(R.id.prilaren_consent_privacy_more).setOnClickListener(v -> onMoreClicked(context, v));
    }

    private void onAcceptClicked(Context context, View v) {
        AdEventTracker.logEvent("click_sdk_consent_save_accept", null);
        consentResult = 1;
        saveConsentChoice(consentResult);
        ConsentDialogManager.getInstance(context).dismissDialog();
        dismiss();
    }

    private void onMoreClicked(Context context, View v) {
        AdEventTracker.logEvent("click_sdk_consent_more", null);
        // ConsentDialog's Back can open a new PrivacyDialog, so the two may alternate until Save
        // or a Back that ends the flow.
        new ConsentDialog(context).show();
        dismiss();
    }

    /**
     * Same behaviour as ConsentDialog.saveConsentChoice: logs yes only for 1 and writes the value
     * to the manager's preferences.
     */
    public final void saveConsentChoice(int consent) {
        if (consent == 1) {
            AdEventTracker.logEvent("consent_gdpr_yes", null);
        } else {
            AdEventTracker.logEvent("consent_gdpr_no", null);
        }
        SharedPreferences preferences = ConsentDialogManager.getInstance(getContext()).getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.getInt("pref_custom_consent_string", -1) == -1 && consent == -1) {
                editor.remove("pref_custom_consent_string").apply();
            }
            editor.putInt("pref_custom_consent_string", consent).apply();
        }
    }
}

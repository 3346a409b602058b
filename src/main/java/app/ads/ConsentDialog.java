/*
 * Non-cancelable dialog where the user sets data-collection consent with a checkbox, reads a note
 * with an optional privacy policy link, and opens partner links from a list. The box starts from
 * the value stored in ConsentDialogManager's preferences. Save and Back both write 1 or 0 through
 * saveConsentChoice, which the manager observes as a preference change. Save always ends the flow
 * through the manager's dismissDialog, while Back may return to PrivacyDialog instead.
 */
package app.ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.union.game.R;

/**
 * Dialog that lets the user accept or reject consent to data collection.
 */
public class ConsentDialog extends Dialog {
    /**
     * Reflects and sets the consent choice; its state at tap time is what Save and Back store.
     */
    public final CheckBox consentCheckBox;
    /**
     * Starts as the stored value and is overwritten with 1 or 0 when Save or Back is tapped.
     */
    public int selectedConsent;

    public ConsentDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.prilaren_consent_fragment);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        ConsentDialogManager manager = ConsentDialogManager.getInstance(context);
        // stored consent: 1 = accepted, 0 = rejected, -1 = undecided
        selectedConsent = manager.getPreferences().getInt("pref_custom_consent_string", 1);
        // Only a stored 0 leaves the box unchecked; 1, -1 and an absent key all check it.
        boolean checked = (selectedConsent == 1 || selectedConsent == -1);
        consentCheckBox = findViewById(R.id.prilaren_consent_cb);
        consentCheckBox.setChecked(checked);
        TextView noteTextView = findViewById(R.id.prilaren_consent_note);
        noteTextView.setText(buildNoteText(context));
        // Without LinkMovementMethod, the ClickableSpan built in buildNoteText would not react to
        // taps.
        noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ListView linksListView = findViewById(R.id.prilaren_consent_demand_links);
        // Each list row is one string from the links array, underlined by ConsentLinkAdapter.
        ConsentLinkAdapter<String> linkItemAdapter = new ConsentLinkAdapter<>(context, R.layout.prilaren_consent_links_item, context.getResources().getStringArray(R.array.prilaren_consent_demand_links));
        linksListView.setAdapter(linkItemAdapter);
        //show GDPR.
        AdEventTracker.logEvent("show_sdk_consent_option", null);
        // Each item is a URL string from R.array.prilaren_consent_demand_links. If no app can open
        // it, a toast is shown instead of crashing.
        linksListView.setOnItemClickListener((parent, view, position, id) -> {
            String linkUrl = linkItemAdapter.getItem(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.prilaren_consent_consent_open_failed), Toast.LENGTH_LONG).show();
            }
        });
        // back.
        findViewById(R.id.prilaren_consent_back).setOnClickListener(v -> onBackClicked(context, v));
        // save.
        findViewById(R.id.prilaren_consent_save).setOnClickListener(v -> onSaveClicked(context, v));
    }

    /**
     * Stores the box state as 1 or 0, never -1. Whether the flow ends is decided by
     * ConsentDialogManager.isConsentGiven(), not by the box. If that returns false, the privacy dialog
     * opens again and the manager's dismiss listener is not called.
     */
    private void onBackClicked(Context context, View v) {
        AdEventTracker.logEvent("click_sdk_consent_back_key", null);
        selectedConsent = consentCheckBox.isChecked() ? 1 : 0;
        saveConsentChoice(selectedConsent);
        // without a given consent, show the privacy dialog again
        if (ConsentDialogManager.getInstance(context).isConsentGiven()) {
            ConsentDialogManager.getInstance(context).dismissDialog();
        } else {
            new PrivacyDialog(context).show();
        }
        // The dialog closes on both branches, after the manager call or after the privacy dialog
        // is opened.
        dismiss();
    }

    private void onSaveClicked(Context context, View v) {
        // log
        String eventName = consentCheckBox.isChecked() ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject";
        AdEventTracker.logEvent(eventName, null);
        selectedConsent = consentCheckBox.isChecked() ? 1 : 0;
        saveConsentChoice(selectedConsent);
        // Unlike Back, Save always ends the flow and calls the manager's dismiss listener,
        // whatever the box state.
        ConsentDialogManager.getInstance(context).dismissDialog();
        dismiss();
    }

    /**
     * Returns the note unchanged when there is no policy URL or the policy phrase is not in the
     * note. Otherwise it underlines, colours and makes clickable the phrase's range; for a note
     * "Read our Privacy Policy" and the phrase "Privacy Policy", the range is 9 to 23.
     */
    public final SpannableString buildNoteText(Context context) {
        String noteText = context.getString(R.string.prilaren_consent_consent_note);
        final String privacyPolicyUrl = ConsentDialogManager.getPrivacyPolicyUrl();
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            return new SpannableString(noteText);
        }
        SpannableString spannableString = new SpannableString(noteText);
        String privacyText = context.getString(R.string.prilaren_consent_consent_policy);
        int textStart = noteText.indexOf(privacyText);
        // Computed before the -1 check but used only inside it, so a missing phrase never reaches
        // setSpan.
        int textEnd = textStart + privacyText.length();
        if (textStart != -1) {
            spannableString.setSpan(new UnderlineSpan(), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Uri uri = Uri.parse(privacyPolicyUrl);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, context.getString(R.string.prilaren_consent_consent_open_failed), Toast.LENGTH_LONG).show();
                    }
                }
            };
            spannableString.setSpan(clickableSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.prilaren_consent_link_color)), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Underlines each row's full text. The cast requires the row layout's root view to be an
     * AppCompatTextView, and items must be CharSequence; here they are Strings.
     */
    public static class ConsentLinkAdapter<T> extends ArrayAdapter<T> {

        public ConsentLinkAdapter(@NonNull Context context, int resource, @NonNull T[] objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View itemView = super.getView(position, convertView, parent);
            AppCompatTextView textView = (AppCompatTextView) itemView;
            SpannableString spannableString = new SpannableString((CharSequence) getItem(position));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            return itemView;
        }
    }

    /**
     * Logs yes only for 1; 0 and -1 both log no. The key is removed first only when both the
     * stored and the new value are -1, and the put that follows runs in every case, so the key
     * ends up holding the new value.
     */
    public final void saveConsentChoice(int consent) {
        if (consent == 1) {
            AdEventTracker.logEvent("consent_gdpr_yes", null);
        } else {
            AdEventTracker.logEvent("consent_gdpr_no", null);
        }
        // Writes go to the manager's shared preferences, so the manager's change listener, when
        // registered, grants or revokes consent from this write.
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

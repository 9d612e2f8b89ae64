/*
 * Shows a feedback screen with three support rows and a back button. onCreate fills each row with
 * a label whose value part is coloured by buildHighlightedLabel, then wires each row to a static
 * handler that receives the activity explicitly. Two rows open a mail chooser addressed to the
 * feedback_email resource, and the third opens a messenger link limited to one app package, with a
 * fallback to that app's store listing. The back button, the system back action and the toolbar
 * home item all end in finish().
 */
package ru.galrinia.smsactivate.activity.settingActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;


import ru.galrinia.smsactivate.R;

public final class SettingsFeedback extends AppCompatActivity {
    /**
     * Uses a SENDTO intent with a mailto URI, so only mail-capable apps can handle it. The chooser
     * shows a picker even when a default app is set. Any exception from building or starting the
     * intent is caught and only printed, so the screen stays open.
     */
    public static final void sendSupportEmail(SettingsFeedback settingsFeedback, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsFeedback, "this$0");
        try {
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", settingsFeedback.getString(R.string.feedback_email), null));
            intent.putExtra("android.intent.extra.SUBJECT", "Subject");
            // The launched activity is not kept in the history stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("android.intent.extra.TEXT", "Body");
            settingsFeedback.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same intent as sendSupportEmail as a separate handler for the email row, so a
     * change to the mail intent has to be made in both.
     */
    public static final void sendSupportEmailFromEmailRow(SettingsFeedback settingsFeedback, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsFeedback, "this$0");
        try {
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", settingsFeedback.getString(R.string.feedback_email), null));
            intent.putExtra("android.intent.extra.SUBJECT", "Subject");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("android.intent.extra.TEXT", "Body");
            settingsFeedback.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void openTelegramSupport(SettingsFeedback settingsFeedback, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsFeedback, "this$0");
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/example_support_bot"));
            // setPackage limits resolution to that single app, and that is what makes the store
            // fallback in the catch reachable.
            intent.setPackage("org.telegram.messenger");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            settingsFeedback.startActivity(intent);
        } catch (Exception e) {
            // Telegram is not installed: open its store page instead
            settingsFeedback.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=org.telegram.messenger")));
            e.printStackTrace();
        }
    }

    /**
     * Runs the dispatcher first so any registered back callbacks see the event, then calls
     * finish() so the screen closes even when a callback consumes it.
     */
    public static final void onBackClick(SettingsFeedback settingsFeedback, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsFeedback, "this$0");
        settingsFeedback.getOnBackPressedDispatcher().onBackPressed();
        settingsFeedback.finish();
    }

    /**
     * Finishes without calling super, so the system back action never consults callbacks
     * registered on the back dispatcher.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Joins the label, ": " and the value, then colours only the value. For example, label "Mail"
     * and value "help" give "Mail: help", and the span covers offsets 6 to 10, the length of
     * "Mail: " up to that plus the 4 value characters.
     */
    public final SpannableString buildHighlightedLabel(int labelResId, int valueResId) {
        String spannedLabel = kotlin.jvm.internal.Intrinsics.stringPlus(getString(labelResId), ": ");
        String fullLabel = kotlin.jvm.internal.Intrinsics.stringPlus(spannedLabel, getString(valueResId));
        SpannableString builder = new SpannableString(fullLabel);
        ForegroundColorSpan view = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent));
        // The span is inclusive at both ends, so text inserted at either edge of the value also
        // takes the colour.
        builder.setSpan(view, spannedLabel.length(), spannedLabel.length() + getString(valueResId).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.activity_settings_feedback);


        ((TextView) findViewById(R.id.support_telegram)).setText(buildHighlightedLabel(R.string.partners_text, R.string.feedback_email));
        ((TextView) findViewById(R.id.support_email)).setText(buildHighlightedLabel(R.string.feedback_email_text, R.string.feedback_email));
        ((TextView) findViewById(R.id.support_tg)).setText(buildHighlightedLabel(R.string.or, R.string.feedback_tg));

        // The handlers are static and take the activity as a parameter. The support_telegram row
        // sends mail through sendSupportEmail, and the support_tg row opens the messenger.
        findViewById(R.id.support_telegram).setOnClickListener(v -> sendSupportEmail(SettingsFeedback.this, v));
        findViewById(R.id.support_email).setOnClickListener(v -> sendSupportEmailFromEmailRow(SettingsFeedback.this, v));
        findViewById(R.id.support_tg).setOnClickListener(v -> openTelegramSupport(SettingsFeedback.this, v));
        findViewById(R.id.button_feedback_back).setOnClickListener(v -> onBackClick(SettingsFeedback.this, v));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
        // Only the toolbar home item is handled here, by finishing. Every other item goes to the
        // superclass, and its result is returned.
        boolean result = item.getItemId() == android.R.id.home;
        if (result) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

/*
 * Second sign-in step: shows the address from the "Email" extra and sends the typed code to
 * VerifyCodeCoroutine. On request it also sends a new-code request to RequestCodeCoroutine, each
 * on its own IO-dispatcher scope. Results are read back through EnterPasswordViewModel's
 * observable fields that onCreate subscribes to: a countdown string for the hint line, a
 * timer-finished flag that turns that line into a resend link, toast texts, and accountLoaded,
 * whose true value opens SMSActivate. Toasts appear only while the activity is resumed, each new
 * one cancelling the last.
 */
package ru.galrinia.smsactivate.activity.authorizationActivity.enterPassword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import p.b.a.b.b.b.EnterPasswordViewModel;
import p.b.a.b.b.b.RequestCodeCoroutine;
import p.b.a.b.b.b.VerifyCodeCoroutine;
import p.b.a.i.c.SystemSettings;

import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;

public final class EnterPasswordActivity extends AppCompatActivity {
    /**
     * Set in onCreate from ViewModelProvider; the static handlers reach it through this$0, so none
     * of them may run before onCreate.
     */
    public EnterPasswordViewModel viewModel;
    /**
     * Last toast this screen showed; it is cancelled before each replacement and again in onPause.
     */
    public Toast toast;
    /**
     * True from onResume until onPause. Toasts are shown only while it is true.
     */
    public boolean isStarted;
    /**
     * Created and initialised with this activity in onCreate; openSmsActivate writes through its
     * preferences.
     */
    public SystemSettings systemSettings;

    /**
     * Called for every accountLoaded value, and only true leaves the screen. The stored
     * temporaryEmail entry is overwritten before SMSActivate starts, and finish removes this
     * screen so back cannot return to it.
     */
    public static final void openSmsActivate(EnterPasswordActivity this$0, Boolean it) {
        if (it) {
            Intent intent = new Intent(this$0, SMSActivate.class);
            SystemSettings systemSettings = this$0.systemSettings;
            SharedPreferences preferences = systemSettings.preferences;
            preferences.edit().putString("temporaryEmail", "").apply();
            this$0.startActivity(intent);
            this$0.finish();
        }
    }

    /**
     * Bound to the hint line once the timer finishes. Nothing is sent when the email extra was
     * missing; otherwise the request runs on a new IO-dispatcher scope and this method returns at
     * once without waiting.
     */
    public static final void requestCode(String email, EnterPasswordActivity this$0, View v) {
        if (email != null) {
            EnterPasswordViewModel viewModel = this$0.viewModel;
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RequestCodeCoroutine(viewModel, email, null));
        }
    }

    /**
     * The Integer is a string resource id, resolved through getText when the toast is built.
     */
    public static final void showToastResource(EnterPasswordActivity this$0, Integer it) {
        int textToast = it;
        // no toast has been shown yet the first time, so a failed cancel is ignored
        try {
            Toast toast = this$0.toast;
            toast.cancel();
        } catch (Exception ignored) { }
        // While paused the old toast is still cancelled, but no new one is made.
        if (this$0.isStarted) {
            Toast toast = Toast.makeText(this$0, this$0.getText(textToast), Toast.LENGTH_SHORT);
            this$0.toast = toast;
            toast.show();
        }
    }

    /**
     * Same flow as showToastResource, but for text that arrives as a ready string.
     */
    public static final void showToast(EnterPasswordActivity this$0, String it) {
        String textToast = it;
        try {
            Toast toast = this$0.toast;
            toast.cancel();
        } catch (Exception ignored) { }
        if (this$0.isStarted) {
            Toast toast = Toast.makeText(this$0, textToast , Toast.LENGTH_SHORT);
            this$0.toast = toast;
            toast.show();
        }
    }

    /**
     * Reads the typed code at click time and starts the check without keeping the Deferred that
     * async returns; the outcome is observed through accountLoaded.
     */
    public static final void verifyCode(String email, EnterPasswordActivity this$0, View v) {
        if (email != null) {
            EnterPasswordViewModel viewModel = this$0.viewModel;
            String code = ((EditText) this$0.findViewById(R.id.enter_password_edit)).getText().toString();

            BuildersKt.async(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VerifyCodeCoroutine(viewModel, email, code, null));

            EnterPasswordViewModel viewModel1 = this$0.viewModel;
            // Each click would otherwise add another observer, and one true value would then open
            // SMSActivate several times; removing every observer this activity owns on
            // accountLoaded keeps exactly one.
            viewModel1.accountLoaded.removeObservers(this$0);
            viewModel1.accountLoaded.observe(this$0, it -> openSmsActivate(this$0,  it));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);

        systemSettings = new SystemSettings();
        systemSettings.init(this);

        ViewModel viewModelInstance = (new ViewModelProvider(this).get(EnterPasswordViewModel.class));
        this.viewModel = (EnterPasswordViewModel) viewModelInstance;

        // May be null when the extra is absent; verifyCode and requestCode then send nothing.
        String email = getIntent().getStringExtra("Email");

        ((TextView) findViewById(R.id.enter_password_text)).setText(getString(R.string.enterPasswordText)  + " " + email);

        // One-element array so the countdown lambda can store the latest value, since a captured
        // local must stay effectively final.
        String[] currentCount = {""};

        // Prefix plus a space; its length is where updateHuntText starts coloring.
        String totalCount = getString(R.string.enterPasswordHuntText) + " ";

        EnterPasswordViewModel viewModel = this.viewModel;
        viewModel.countToSendCode.observe(this, i -> updateHuntText(this,  currentCount,  totalCount,  i));


        EnterPasswordViewModel viewModel2 = this.viewModel;
        viewModel2.timerFinished.observe(this, it -> onTimerFinished(this, email, it));

        EnterPasswordViewModel viewModel3 = this.viewModel;
        viewModel3.toastImportantIntResource.observe(this, it -> showToastResource(this, it));

        EnterPasswordViewModel viewModel4 = this.viewModel;
        viewModel4.toastImportantString.observe(this, it -> showToast(this, it));

        ((Button) findViewById(R.id.button_enter_password)).setOnClickListener(v -> verifyCode(email, this, v));

    }

    /**
     * Runs on every countToSendCode value. The hint line is made non-clickable each time, undoing
     * the link onTimerFinished adds. Example: a prefix of length 10 and a value of 4 characters
     * give a colored span from 10 to 14.
     */
    public static final void updateHuntText(EnterPasswordActivity this$0, String[] currentCount, String totalCount, String it) {
        ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setClickable(false);
        ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setFocusable(false);

        currentCount[0] = it;

        SpannableString ss = new SpannableString(totalCount + currentCount[0]);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this$0, R.color.primary));

        // only the remaining time after the prefix text is colored
        int start = totalCount.length();
        ss.setSpan(fcs, start, totalCount.length()+ currentCount[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setText(ss);
    }

    /**
     * Ignores false. On true the whole finish text takes the primary color and the hint line
     * becomes a clickable link that calls requestCode with the captured email.
     */
    public static final void onTimerFinished(EnterPasswordActivity this$0, String email, Boolean it) {
        if (it) {
            SpannableString ss = new SpannableString(this$0.getString(R.string.enterPasswordTextTimerFinish));

            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(this$0, R.color.primary));

            ss.setSpan(fcs, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setClickable(true);
            ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setFocusable(true);
            ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setText(ss);
            ((TextView) this$0.findViewById(R.id.enter_password_hunt)).setOnClickListener(v -> requestCode(email, this$0,  v));
        }
    }

    /**
     * Back goes to SMSActivateNoAuthActivity and finishes this screen rather than returning to the
     * previous one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SMSActivateNoAuthActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the cancel, so a toast posted after this point is not shown.
        isStarted = false;
        try {
            Toast toast = this.toast;
            toast.cancel();
        } catch (Exception ignored) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;
    }

}

/*
 * Shows a list of tutorial topics in which each of five rows opens a bottom-sheet tutorial chosen
 * by an AuthorizationErrorType value, plus a back button that closes the screen. The static click
 * handlers take the activity as a parameter and all lead into showTutorialSheet. showTutorialSheet
 * creates a new ManualTutorialFragment on every click and stores it in manualTutorialSheet before
 * showing it. Both the system back action and the back button end in finish().
 */
package ru.galrinia.smsactivate.activity.settingActivity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import p.b.a.b.e.u0.p0.ManualTutorialFragment;
import p.b.a.d.AuthorizationErrorType;

import ru.galrinia.smsactivate.R;

public final class SettingsTutorial extends AppCompatActivity {

    /**
     * Holds the most recently created tutorial sheet. It is overwritten on every click, so earlier
     * sheets are no longer referenced here.
     */
    public ManualTutorialFragment manualTutorialSheet;

    /**
     * The five topic handlers differ only in the AuthorizationErrorType value they pass. Adding a
     * topic takes a new handler, a row id in the layout and a listener in onCreate.
     */
    public static final void onActivationClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.showTutorialSheet(AuthorizationErrorType.ACTIVATION.value);
    }

    public static final void onRentClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.showTutorialSheet(AuthorizationErrorType.RENT.value);
    }

    public static final void onOtServiceClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.showTutorialSheet(AuthorizationErrorType.OT_SERVICE.value);
    }

    public static final void onForwardClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.showTutorialSheet(AuthorizationErrorType.FORWARD.value);
    }

    public static final void onNoNumberForwardClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.showTutorialSheet(AuthorizationErrorType.NO_NUMBER_FORWARD.value);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs the back dispatcher first, then finishes so the screen closes even if a callback
     * consumed the event.
     */
    public static final void onTutorialBackClick(SettingsTutorial settingsTutorial, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsTutorial, "this$0");
        settingsTutorial.getOnBackPressedDispatcher().onBackPressed();
        settingsTutorial.finish();
    }

    /**
     * tutorialType is one of the AuthorizationErrorType values passed by the click handlers. The
     * return value of setTutorialType is what gets stored and shown. If it returns null, the check
     * below throws an uninitialized-property error that names bottomSheetFragmentManualTutorial.
     */
    public final void showTutorialSheet(int tutorialType) {
        manualTutorialSheet = new ManualTutorialFragment().setTutorialType(tutorialType);
        if (this.manualTutorialSheet == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bottomSheetFragmentManualTutorial");
            throw null;
        }
        ManualTutorialFragment manualTutorialFragment = this.manualTutorialSheet;
        if (manualTutorialFragment != null) {
            // Shown through the support fragment manager under a fixed tag, so the sheet can be
            // looked up by that tag.
            manualTutorialFragment.show(getSupportFragmentManager(), "BottomFragmentDialogManual");
            DialogFragment dialog = this.manualTutorialSheet;
            if (dialog != null) {
                // Style 0 is DialogFragment.STYLE_NORMAL, combined with the BottomSheetDialogStyle
                // theme.
                dialog.setStyle(0, R.style.BottomSheetDialogStyle);
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bottomSheetFragmentManualTutorial");
                throw null;
            }
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bottomSheetFragmentManualTutorial");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that wire the rows.
        setContentView(R.layout.activity_settings_tutorial);

        // Each listener passes the clicked view through, but the handlers use only the activity.
        findViewById(R.id.activation_click).setOnClickListener(v -> onActivationClick(SettingsTutorial.this, v));

        findViewById(R.id.rent_click).setOnClickListener(v -> onRentClick(SettingsTutorial.this, v));

        findViewById(R.id.ot_click).setOnClickListener(v -> onOtServiceClick(SettingsTutorial.this, v));

        findViewById(R.id.forward_click).setOnClickListener(v -> onForwardClick(SettingsTutorial.this, v));

        findViewById(R.id.no_number_forward_click).setOnClickListener(v -> onNoNumberForwardClick(SettingsTutorial.this, v));


        findViewById(R.id.button_tutorial_back).setOnClickListener(v -> onTutorialBackClick(SettingsTutorial.this, v));
    }
}

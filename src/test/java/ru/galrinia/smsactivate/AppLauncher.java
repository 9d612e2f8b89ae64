/*
 * Drives one scripted run of the app. It starts a session, optionally changes the required version
 * and stores a signed-in account, then launches the chosen activity and replays the clicks. follow
 * runs after the launch and after every click, so each newly started activity becomes the current
 * one before the next step. top decides whether clicks, printed texts and the screenshot come from
 * a showing dialog or from the activity window.
 */
package ru.galrinia.smsactivate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.calvevel.StandInSession;
import ru.calvevel.response.SMSActivateMobileUser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the stand-in service, as scripts/start-app.sh asks:
 * -Dlaunch.activity (default the launcher, SplashActivity), -Dlaunch.signin (an e-mail signed in and stored
 * first), -Dlaunch.click (view id names clicked in turn, in the showing dialog if any; "name#N" the Nth
 * such view; "back" the back key), -Dlaunch.minversion (the app version the stand-in asks for), -Dlaunch.screenshot (PNG path).
 * It follows the activities each screen starts, prints the texts on the last screen or its showing dialog
 * and saves its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInSession session = new StandInSession();
        // When this is left empty, the server keeps its own minVersion.
        String minVersion = System.getProperty("launch.minversion", "");
        if (!minVersion.isEmpty()) {
            // This is set before any activity is built, so the first screen already sees the
            // changed catalogue.
            session.state().catalogue.minVersion = minVersion;
        }
        Context context = RuntimeEnvironment.getApplication();
        String email = System.getProperty("launch.signin", "");
        // Credentials are stored before launch, so the first screen already finds an account.
        if (!email.isEmpty()) {
            SMSActivateMobileUser user = session.signIn(email);
            storeCredentials(context, user);
        }
        String name = System.getProperty("launch.activity", "ru.galrinia.smsactivate.activity.splashActivity.SplashActivity");
        // setup() drives the activity through create, start and resume. follow then moves on to
        // any screen the activity starts on its own.
        Activity activity = follow(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get());
        // Example: -Dlaunch.click=a,b#2,back clicks view a, then the third visible view b, then
        // presses back. Empty entries from stray commas are skipped.
        for (String click : System.getProperty("launch.click", "").split(",")) {
            if (click.isEmpty()) continue;
            if (click.equals("back")) { // the back key, to the showing dialog if any
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed(); else activity.onBackPressed();
                activity = follow(activity);
                continue;
            }
            String[] idAndIndex = click.split("#");
            // getIdentifier returns 0 for a name unknown to the app, and in that case the
            // framework's ids under package android are searched instead.
            int id = context.getResources().getIdentifier(idAndIndex[0], "id", context.getPackageName());
            List<View> found = new ArrayList<>();
            collect(top(activity), id != 0 ? id : context.getResources().getIdentifier(idAndIndex[0], "id", "android"), found);
            // The index defaults to 0. A name with too few visible matches makes get throw, which
            // ends the run.
            View tapped = found.get(idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 0);
            while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent(); // as a tap reaches it
            tapped.performClick();
            activity = follow(activity);
        }
        System.out.println("== " + activity.getClass().getName());
        View root = top(activity);
        printTexts(root);
        // The size comes from the laid-out root; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("launch.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + shot);
        session.stop();
    }

    /** The showing dialog's window, else the activity's. */
    private static View top(Activity activity) {
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing
        // decides which window is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
    }

    private static void collect(View view, int id, List<View> found) {
        // Hidden and gone views are skipped, so #N counts only visible matches, in depth-first
        // order with parents before children.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Lets the screen's background work finish, then moves to each activity it starts. */
    private static Activity follow(Activity activity) throws Exception {
        while (true) {
            settle();
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // exactly once. The loop ends when a screen starts nothing more.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) return activity;
            // The new activity is built with the started intent, so its extras reach it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    activity.getClassLoader().loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = controller.setup().get();
        }
    }

    private static void settle() throws InterruptedException {
        // Thirty rounds of a real 100 ms sleep, each followed by one second of main-looper time,
        // take about 3 s of wall time. Background threads get real time to post their results, and
        // idling the looper then runs them.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree from the output.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The credentials as the code-entry screen stores them after sign-in, on a device past the welcome pages. */
    static void storeCredentials(Context context, SMSActivateMobileUser user) {
        // The welcome flag goes to the default preferences, while the credentials go to the
        // separate "authorization" file that SystemAuthorization also opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("welcomeWindows", true).apply();
        SharedPreferences preferences = context.getSharedPreferences("authorization", Context.MODE_PRIVATE);
        // toPlainString keeps the cash back out of exponent notation, writing 0.00001 rather than
        // 1E-5.
        preferences.edit().putString("apiKey", user.getApiKey()).putString("userSession", user.getSessionId())
                .putString("userID", String.valueOf(user.getUserId())).putString("userName", user.getUserName())
                .putString("userCashBack", user.getCashBack().toPlainString()).apply();
    }
}

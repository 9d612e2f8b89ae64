package ru.galrinia.smsactivate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.main.core.database.entity.ActivationRecord;
import app.main.core.screen.history.activation.HistoryState;
import ru.calvevel.SMSActivatePrivacyApi;
import ru.calvevel.StandInSession;
import ru.calvevel.client_enums.SMSActivateClientStatus;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.galrinia.smsactivate.activity.historyActivity.activationHistory.HistoryActivationActivity;
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import stubserver.StandInServer;
import stubserver.State;

/**
 * Issue 7: the activation history screen against a history made on the stand-in: 6 successful entries
 * (0-2 with green, green and blue notes), 6 cancelled (6 with a red note) and 2 still waiting (12, 13).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivationActivityTest {
    static final Context context = RuntimeEnvironment.getApplication();
    StandInSession session;
    SMSActivateMobileUser user;
    SMSActivatePrivacyApi api;
    final List<SMSActivateActivation> made = new ArrayList<>();
    HistoryActivationActivity activity;

    @Before
    public void makeHistory() throws Exception {
        session = new StandInSession();
        user = session.signIn("history@mail.example");
        AppLauncher.storeCredentials(context, user);
        api = new SMSActivatePrivacyApi(user.getApiKey());
        for (int i = 0; i < 14; i++) {
            SMSActivateActivation a = api.getNumber(6, i % 2 == 0 ? "ok" : "vk", false, null, null);
            made.add(a);
            if (i < 6) session.sendSms(a.getPhone(), "Code 1234" + i);
            else if (i < 12) api.setStatusWithForwardPhone(a.getId(), SMSActivateClientStatus.CANCEL, null);
        }
        api.setMarkForActivation(id(0), MarkerTypeColor.GREEN, "green 0");
        api.setMarkForActivation(id(1), MarkerTypeColor.GREEN, "green 1");
        api.setMarkForActivation(id(2), MarkerTypeColor.BLUE, "blue 2");
        api.setMarkForActivation(id(6), MarkerTypeColor.RED, "red 6");
    }

    @After
    public void tearDown() {
        session.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void listLoadsTheSuccessfulEntries() throws Exception {
        open();
        await(() -> ids().equals(ids(0, 6)));
    }

    @Test
    public void statusButtonsFilterTheList() throws Exception {
        open();
        click(R.id.button_canceled);
        await(() -> ids().equals(ids(6, 14)));
        click(R.id.button_all);
        await(() -> ids().size() == 10);
        click(R.id.button_successful);
        await(() -> ids().equals(ids(0, 6)));
    }

    /** A marker tap filters the successful entries by its colour; the other filters drop it, "successful" restores it. */
    @Test
    public void markerColourFiltersOnlyUnderSuccessful() throws Exception {
        open();
        await(() -> ids().equals(ids(0, 6)));
        tapRow(id(0), R.id.history_item_marker);
        await(() -> ids().equals(ids(0, 2)));
        click(R.id.button_canceled);
        await(() -> ids().equals(ids(6, 14)));
        click(R.id.button_successful);
        await(() -> ids().equals(ids(0, 2)));
        tapRow(id(0), R.id.history_item_marker); // the same marker again clears the filter
        await(() -> ids().equals(ids(0, 6)));
    }

    /** Paging: nothing while far from the end; near it, one request for the page after the rows shown. */
    @Test
    public void scrollingNearTheEndLoadsTheNextPageOnce() throws Exception {
        open();
        click(R.id.button_all);
        await(() -> ids().size() == 10);
        RecyclerView list = activity.findViewById(R.id.recyclerView_history_activate);
        list.scrollBy(0, 1);
        quiet();
        assertEquals(10, ids().size());
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 100000);
            list.scrollBy(0, -5);
        }
        await(() -> ids().size() >= 14);
        quiet();
        assertEquals(ids(0, 14), ids());
        assertEquals(14, HistoryState.historyList.size());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        open();
        await(() -> ids().equals(ids(0, 6)));
        session.sendSms(made.get(12).getPhone(), "Code 99999");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout_history_activate);
        pull(swipe);
        List<Integer> expected = ids(0, 6);
        expected.add(id(12));
        await(() -> ids().containsAll(expected) && ids().size() == 7 && !swipe.isRefreshing());
    }

    @Test
    public void entryOpensItsSheet() throws Exception {
        open();
        await(() -> ids().equals(ids(0, 6)));
        tapRow(id(4), 0);
        String sheet = texts(sheet().getView());
        assertTrue(sheet, sheet.contains(made.get(4).getPhone() + " | ") && sheet.contains("Code 12344"));
    }

    /** Adds a coloured note, refuses an empty one, edits an existing one (prefilled, colour kept). */
    @Test
    public void noteDialogAddsAndEditsNotes() throws Exception {
        open();
        await(() -> ids().equals(ids(0, 6)));
        AlertDialog dialog = openNoteDialog(id(3));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Add note"));
        dialog.findViewById(R.id.block_color_marker_2).performClick();
        saveNote(dialog, "blue 3");
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        await(() -> "blue 3".equals(row(id(3)).noteUser) && row(id(3)).markerId == 2);

        dialog = openNoteDialog(id(0));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Edit note"));
        assertEquals("green 0", ((EditText) dialog.findViewById(R.id.edit_text_add_marker)).getText().toString());
        saveNote(dialog, "");
        assertEquals("The note is empty and was not saved", ShadowToast.getTextOfLatestToast());
        saveNote(openNoteDialog(id(0)), "green edited");
        await(() -> "green edited".equals(row(id(0)).noteUser) && row(id(0)).markerId == 1);
    }

    /** Lists the activation's and the forward number with the price, and orders the call to the chosen one. */
    @Test
    public void callDialogCallsTheChosenNumber() throws Exception {
        api.setForwardNumber(user.getUserName(), 79005551122L);
        open();
        click(R.id.button_canceled);
        await(() -> ids().equals(ids(6, 14)));
        tapRow(id(12), 0);
        sheet().getView().findViewById(R.id.sheet_history_call_button).performClick();
        await(() -> activity.alertDialogCallNumber != null && activity.alertDialogCallNumber.isShowing());
        AlertDialog dialog = activity.alertDialogCallNumber;
        Spinner numbers = dialog.findViewById(R.id.spinner_number_call);
        assertEquals(2, numbers.getCount());
        assertEquals("+7 900 555-11-22", numbers.getItemAtPosition(1));
        assertEquals("5.00 ₽", ((TextView) dialog.findViewById(R.id.reactivation_price)).getText().toString());
        numbers.setSelection(1);
        idle();
        dialog.findViewById(R.id.button_call_number).performClick();
        await(() -> "The call has been requested".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Long.valueOf(79005551122L), stored(id(12)).callPhone);

        tapRow(id(6), 0);
        sheet().getView().findViewById(R.id.sheet_history_call_button).performClick();
        await(() -> "A call is not available for this activation".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reactivationOpensTheActivationTab() throws Exception {
        open();
        click(R.id.button_canceled);
        await(() -> ids().equals(ids(6, 14)));
        tapRow(id(7), 0);
        sheet().getView().findViewById(R.id.sheet_history_reactivation_button).performClick();
        await(() -> activity.alertDialogReactivation != null && activity.alertDialogReactivation.isShowing());
        assertEquals("6.00 ₽", ((TextView) activity.alertDialogReactivation.findViewById(R.id.reactivation_price)).getText().toString());
        activity.alertDialogReactivation.findViewById(R.id.button_enter_authorization).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.alertDialogReactivation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextActivity(activity);
        assertEquals(SMSActivate.class.getName(), next.getComponent().getClassName());
        assertEquals("ac", next.getStringExtra("Activation"));
        assertTrue(activity.isFinishing());
        assertEquals(2, stand(session).activations.values().stream().filter(a -> a.phone == made.get(7).getPhone()).count());
    }

    @Test
    public void badKeyLogsOut() throws Exception {
        context.getSharedPreferences("authorization", Context.MODE_PRIVATE).edit().putString("apiKey", "bad").putString("userSession", "bad").apply();
        open();
        assertLoggedOut(activity);
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        open();
        click(R.id.button_history_back);
        assertTrue(activity.isFinishing());
    }

    // ---- steps ----

    void open() {
        activity = Robolectric.buildActivity(HistoryActivationActivity.class).setup().get();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps a row of the list (or a view in it), scrolled into sight first. */
    void tapRow(int activationId, int viewId) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView_history_activate);
        int position = HistoryState.historyList.indexOf(row(activationId));
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    Fragment sheet() throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogActivationSms") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("BottomFragmentDialogActivationSms");
    }

    AlertDialog openNoteDialog(int activationId) throws Exception {
        AlertDialog before = activity.alertDialogAddUserNote;
        tapRow(activationId, 0);
        sheet().getView().findViewById(R.id.sheet_history_note_button).performClick();
        await(() -> activity.alertDialogAddUserNote != before && activity.alertDialogAddUserNote.isShowing());
        return activity.alertDialogAddUserNote;
    }

    static void saveNote(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_text_add_marker)).setText(text);
        dialog.findViewById(R.id.button_save_marker).performClick();
        idle();
    }

    int id(int made) {
        return this.made.get(made).getId();
    }

    List<Integer> ids(int from, int to) {
        return made.subList(from, to).stream().map(SMSActivateActivation::getId).sorted().collect(Collectors.toList());
    }

    static List<Integer> ids() {
        return HistoryState.historyList.stream().map(r -> r.activationId).sorted().collect(Collectors.toList());
    }

    static ActivationRecord row(int activationId) {
        return HistoryState.historyList.stream().filter(r -> r.activationId == activationId).findFirst().get();
    }

    State.Activation stored(int activationId) throws Exception {
        return stand(session).activations.get((long) activationId);
    }

    // ---- shared with HistoryRentActivityTest ----

    /** The stand-in's state, where what a call was ordered to shows. */
    static State stand(StandInSession session) throws Exception {
        Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (State) state.get(session.server);
    }

    /** What the widget does when pulled down: shows the spinner and calls the screen's listener. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static void assertLoggedOut(Activity activity) throws Exception {
        Intent next = nextActivity(activity);
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("badKey", false));
        assertTrue(activity.isFinishing());
        assertTrue(context.getSharedPreferences("authorization", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    static Intent nextActivity(Activity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done holds (background replies come in meanwhile), at most 10 seconds. */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets any request in flight finish and its reply reach the screen. */
    static void quiet() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " | ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }
}

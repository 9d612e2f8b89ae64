/*
 * Drives the activation and rent history screens under Robolectric against a StandInSession whose
 * account gets a fixed history in makeHistory. Tests act on views by id, then read the static
 * lists HistoryState.historyList and HistoryRentHolder.selection through shown() until they equal
 * a slice of the ids recorded in made or rents. Loading runs off the main thread, so every check
 * goes through await, which idles the main looper between short sleeps. The static lists are
 * emptied before the screen is built, so each wait sees only this screen's load and no rows from
 * an earlier test.
 */
package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.main.core.database.entity.ActivationRecord;
import app.main.core.screen.history.activation.HistoryState;
import app.shared.common.repository.ApplicationContextHolder;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import p.b.a.b.c.b.HistoryRentHolder;
import p.b.a.h.AppConfig;
import ru.calvevel.*;
import ru.calvevel.client_enums.*;
import ru.calvevel.en.HistoryStatusActivation;
import ru.calvevel.en.MarkerTypeColor;
import ru.calvevel.response.SMSActivateMobileUser;
import ru.calvevel.response.api_activation.SMSActivateActivation;
import ru.galrinia.smsactivate.activity.historyActivity.activationHistory.HistoryActivationActivity;
import ru.galrinia.smsactivate.activity.historyActivity.rentHistory.HistoryRentActivity;

/** The history screens on a made history. Activations 0-5 successful (0, 1 green notes, 2 blue), 6-11 cancelled (6 red), 12-13 waiting; rents 0-7 cancelled. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    /**
     * One session per test instance; tearDown stops it, and
     * rentPullToRefreshReloadsOrShowsTheError stops it early so later requests fail.
     */
    StandInSession session = new StandInSession();
    SMSActivatePrivacyApi api;
    /**
     * Ids in purchase order: 14 activations and 13 rents. showing compares a subList with the
     * sorted output of shown(), so these checks pass only while the session hands out increasing
     * ids.
     */
    List<Long> made = new ArrayList<>(), rents = new ArrayList<>();
    /**
     * The screen under test; openRents and badKeyLogsOut replace it, while history keeps the
     * activation screen for reading its dialog fields.
     */
    Activity activity;
    HistoryActivationActivity history;

    @Before
    public void makeHistory() throws Exception {
        SignInTest.field(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null); // else it keeps an earlier test's application
        SMSActivateMobileUser user = session.signIn("history@mail.example");
        AppLauncher.storeCredentials(RuntimeEnvironment.getApplication(), user);
        // Credits the account before buying, so the getNumber and getRentNumber calls in the loop
        // have a balance to draw on.
        session.state().credit(session.state().bySession(user.getSessionId()), 100);
        api = new SMSActivatePrivacyApi(user.getApiKey());
        // Entries 0-5 get an SMS, 6-11 are cancelled and 12-13 are left waiting. Rents 0-12 are
        // bought, and the first 8 are cancelled.
        for (int i = 0; i < 14; i++) {
            SMSActivateActivation a = api.getNumber(6, "ok", false, null, null);
            made.add((long) a.getId());
            if (i < 6) session.sendSms(a.getPhone(), "Code " + i);
            else if (i < 12) api.setStatusWithForwardPhone(a.getId(), SMSActivateClientStatus.CANCEL, null);
            // The colour index is min(i / 2, 2): i = 0 and 1 give 0, i = 2 gives 1, and i = 6
            // gives min(3, 2) = 2, which yields the three marker colours in that order.
            if (i < 3 || i == 6) api.setMarkForActivation(a.getId(), MarkerTypeColor.values()[Math.min(i / 2, 2)], "note " + i);
            if (i < 13) rents.add((long) api.getRentNumber(6, "ok", null, 4, null).getId());
            // Rent i was added on the line above, so rents.get(i) is always present here.
            if (i < 8) api.setRentStatus(rents.get(i).intValue(), SMSActivateClientRentStatus.CANCEL);
        }
        // Fresh lists, so shown() cannot report rows left by an earlier test before this screen
        // loads.
        HistoryState.historyList = new ArrayList<>();
        HistoryRentHolder.selection = new ArrayList<>();
        // Both fields start on the activation screen; history keeps it even after activity moves
        // to the rent screen.
        activity = history = Robolectric.buildActivity(HistoryActivationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
        // AppConfig is static and outlives the test, so the language that
        // rowsNameServicesFromTheStoredCatalogue changes is set back to 3.
        AppConfig.language = 3;
        // Stops the global Koin context, so the next test's application can start it again.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** A marker filters successful entries by colour until tapped again; other filters drop it, "successful" restores it. */
    @Test
    public void activationListLoadsAndFilters() throws Exception {
        // Entries 0 and 1 share colour index 0, so tapping the marker of entry 0 leaves exactly
        // made[0..2).
        tap(0, R.id.history_item_marker);
        showing(made, 0, 2);
        click(R.id.button_canceled);
        // The cancelled filter is expected to list entries 6 through 13, which includes the two
        // waiting ones.
        showing(made, 6, 14);
        click(R.id.button_all);
        // Only the first page of 10 out of 14 loads here; the scroll tests cover the rest.
        await(() -> shown().size() == 10);
        click(R.id.button_successful);
        showing(made, 0, 2);
        tap(0, R.id.history_item_marker);
        // A second tap on the same marker drops the colour filter and shows all six successful
        // entries.
        showing(made, 0, 6);
        click(R.id.button_canceled);
        tap(6, R.id.history_item_marker); // a marker filters successful entries only
        // Tapping the marker of a cancelled entry does not keep the cancelled filter but switches
        // the status back to SUCCESSFUL.
        assertEquals(HistoryStatusActivation.SUCCESSFUL, history.statusFilter);
    }

    /** Rows name services as the catalogue stored at the start does, in the app's language. */
    @Test
    public void rowsNameServicesFromTheStoredCatalogue() throws Exception {
        // The catalogue is stored on its own thread and joined, so it is complete before the pull
        // rebuilds the rows.
        Thread store = new Thread(() -> new ApplicationContextHolder(RuntimeEnvironment.getApplication()).loadServicesAndCountries());
        store.start();
        store.join();
        pull(R.id.swipeRefreshLayout_history_activate);
        await(() -> { // an earlier load may end the pull, and a reload empties the list first
            View row = firstRow(R.id.recyclerView_history_activate);
            return row != null && "Odnoklassniki".equals(text(row, R.id.history_item_service));
        });
        // The language changes after the catalogue is stored, and the rent screen opened next is
        // expected to show the name in that language.
        AppConfig.language = 0;
        openRents();
        // Rents 8-12 are the five that are not cancelled, the rent screen's default list.
        await(() -> shown().size() == 5);
        assertEquals("Одноклассники", text(firstRow(R.id.recyclerView_history_rent), R.id.history_rent_item_service));
    }

    @Test
    public void activationScrollLoadsTheNextPageOnce() throws Exception {
        click(R.id.button_all);
        scrollToEnd(R.id.recyclerView_history_activate);
        // An exact match with all 14 ids shows that the second page was appended once, with no
        // duplicates.
        assertEquals(made, shown());
    }

    @Test
    public void activationPullToRefreshReloads() throws Exception {
        showing(made, 0, 6);
        // One more activation with an SMS, so the successful list grows from 6 to 7 only if the
        // pull really reloads.
        session.sendSms(api.getNumber(6, "ok", false, null, null).getPhone(), "Code");
        pull(R.id.swipeRefreshLayout_history_activate);
        await(() -> shown().size() == 7);
    }

    /** Adds a blue note, refuses an empty one, edits a green one (prefilled, colour kept). */
    @Test
    public void sheetNoteDialogAddsAndEditsNotes() throws Exception {
        // Entry 3 received "Code 3" in makeHistory, which the sheet shows.
        View sheet = sheet(3);
        assertEquals("Code 3", text(sheet, R.id.sheet_history_sms));
        View dialog = noteDialog(sheet);
        dialog.findViewById(R.id.block_color_marker_2).performClick();
        saveNote(dialog, "blue 3", "Note saved");
        // note() joins the text and the markerId, so "blue 3 2" means the text was saved with
        // marker 2.
        await(() -> "blue 3 2".equals(note(3)));
        dialog = noteDialog(sheet(0));
        assertEquals("note 0", text(dialog, R.id.edit_text_add_marker));
        // An empty note is refused, so the test reopens the dialog before the next save.
        saveNote(dialog, "", "The note is empty and was not saved");
        saveNote(noteDialog(sheet(0)), "green 0", "Note saved");
        // The text changes while markerId stays 1, because no colour was clicked in this dialog.
        await(() -> "green 0 1".equals(note(0)));
    }

    @Test
    public void callDialogCallsTheChosenNumber() throws Exception {
        // Giving the account a forward number makes it the second entry of the dialog's spinner.
        api.setForwardNumber("history@mail.example", 79005551122L);
        sheet(3).findViewById(R.id.sheet_history_call_button).performClick();
        View dialog = dialog(() -> history.alertDialogCallNumber);
        Spinner numbers = dialog.findViewById(R.id.spinner_number_call);
        assertEquals("+7 900 555-11-22", numbers.getItemAtPosition(1));
        assertEquals("5.00 ₽", text(dialog, R.id.reactivation_price));
        numbers.setSelection(1);
        // Idles so the spinner's selection reaches the screen before the call button reads it.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.button_call_number).performClick();
        await(() -> "The call has been requested".equals(ShadowToast.getTextOfLatestToast()));
        // Checked in the session's state: the call phone of activation 3 is the chosen number.
        assertEquals(79005551122L, (long) session.state().activations.get(made.get(3)).callPhone);
    }

    @Test
    public void reactivationOpensTheActivationTab() throws Exception {
        // Entry 7 is cancelled, so the list must show cancelled entries before its row can be
        // tapped.
        click(R.id.button_canceled);
        sheet(7).findViewById(R.id.sheet_history_reactivation_button).performClick();
        View dialog = dialog(() -> history.alertDialogReactivation);
        assertEquals("5.00 ₽", text(dialog, R.id.reactivation_price));
        dialog.findViewById(R.id.button_enter_authorization).performClick();
        // Confirming opens a second alert, so the test waits until the latest dialog is no longer
        // the reactivation one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != history.alertDialogReactivation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed reactivation starts the main screen with the extra Activation set to "ac".
        assertEquals("ac", next(".SMSActivate").getStringExtra("Activation"));
        await(activity::isFinishing); // the start and the finish run off the main thread
    }

    @Test
    public void rentListLoadsAndButtonsFilterIt() throws Exception {
        openRents();
        // By default the rent screen lists the five rents that are not cancelled, 8-12.
        showing(rents, 8, 13);
        click(R.id.button_canceled_rent);
        showing(rents, 0, 8);
        click(R.id.button_all_rent);
        // All 13 rents exist, but only the first page of 10 is loaded.
        await(() -> shown().size() == 10);
        click(R.id.button_successful_rent);
        showing(rents, 8, 13);
    }

    @Test
    public void rentScrollLoadsTheNextPageOnce() throws Exception {
        openRents();
        click(R.id.button_all_rent);
        scrollToEnd(R.id.recyclerView_history_rent);
        assertEquals(rents, shown());
    }

    @Test
    public void rentPullToRefreshReloadsOrShowsTheError() throws Exception {
        openRents();
        showing(rents, 8, 13);
        // Cancelling rent 8 on the server must move the default list to rents 9-12 after a pull.
        api.setRentStatus(rents.get(8).intValue(), SMSActivateClientRentStatus.CANCEL);
        pull(R.id.swipeRefreshLayout_history_rent);
        showing(rents, 9, 13);
        // With the session stopped, the pull fails, and pull() still returns because the screen
        // ends refreshing and shows an error toast.
        session.stop();
        pull(R.id.swipeRefreshLayout_history_rent);
        assertEquals("Could not reach the service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badKeyLogsOutOfBothScreens() throws Exception {
        for (Class<? extends Activity> screen : List.of(HistoryActivationActivity.class, HistoryRentActivity.class)) {
            // Both screens read the same application preferences, so writing through the current
            // activity sets the bad key for the screen built next.
            activity.getSharedPreferences("authorization", 0).edit().putString("apiKey", "bad").putString("userSession", "bad").apply();
            activity = Robolectric.buildActivity(screen).setup().get();
            // A bad key must send the user to the sign-in screen with badKey set and clear every
            // stored credential.
            assertTrue(next(".SMSActivateNoAuthActivity").getBooleanExtra("badKey", false));
            assertTrue(activity.getSharedPreferences("authorization", 0).getAll().isEmpty());
        }
    }

    @Test
    public void backClosesBothScreens() {
        SettingsScreensTest.tapWord(activity.findViewById(R.id.button_history_back), "Back");
        assertTrue(activity.isFinishing());
        openRents();
        SettingsScreensTest.tapWord(activity.findViewById(R.id.button_history_rent_back), "Back");
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles first so pending layout binds row 0, and returns null while no holder exists so await
     * keeps polling.
     */
    View firstRow(int listId) {
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    void openRents() {
        activity = Robolectric.buildActivity(HistoryRentActivity.class).setup().get();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Waits until the entry is listed, then uses its index in HistoryState.historyList as the
     * adapter position, so this relies on the adapter showing that list in order. A viewId of 0
     * clicks the whole row.
     */
    void tap(int entry, int viewId) throws Exception {
        await(() -> shown().contains(made.get(entry)));
        RecyclerView list = activity.findViewById(R.id.recyclerView_history_activate);
        int position = HistoryState.historyList.indexOf(row(entry));
        list.scrollToPosition(position);
        // Scrolling only requests layout; idling runs it so the holder for position exists.
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /**
     * Tapping a row opens the bottom sheet, whose view appears only after the fragment is created.
     */
    View sheet(int entry) throws Exception {
        tap(entry, 0);
        await(() -> history.bottomSheetDialog.getView() != null);
        return history.bottomSheetDialog.getView();
    }

    View noteDialog(View sheet) throws Exception {
        // Clearing the field first makes dialog() wait for the newly opened dialog instead of
        // returning the previous one.
        history.alertDialogAddUserNote = null;
        sheet.findViewById(R.id.sheet_history_note_button).performClick();
        return dialog(() -> history.alertDialogAddUserNote);
    }

    static View dialog(Supplier<Dialog> dialog) throws Exception {
        await(() -> dialog.get() != null);
        // Returns the decor view, so findViewById reaches the dialog's content.
        return dialog.get().getWindow().getDecorView();
    }

    static void saveNote(View dialog, String text, String toast) {
        ((EditText) dialog.findViewById(R.id.edit_text_add_marker)).setText(text);
        dialog.findViewById(R.id.button_save_marker).performClick();
        // The toast is read right after the click, so the save must show it while handling the
        // click.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the first page of 10, then checks that a 1-pixel scroll does not load more. After
     * that it scrolls to the end and back 5 pixels five times, so scroll callbacks fire repeatedly
     * at the end. The final sleep and idle let any extra load finish, so callers can compare the
     * list with the full id list and catch duplicates.
     */
    void scrollToEnd(int listId) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        await(() -> shown().size() == 10);
        list.scrollBy(0, 1);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(10, shown().size());
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, 100000);
            list.scrollBy(0, -5);
        }
        await(() -> shown().size() > 10);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls the listener read from the private field mListener, the one a swipe would call, then
     * waits until the screen ends refreshing, which it must do both on success and on failure.
     */
    void pull(int id) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(id);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) SignInTest.field(SwipeRefreshLayout.class, "mListener").get(swipe)).onRefresh();
        await(() -> !swipe.isRefreshing());
    }

    /**
     * peek only waits without consuming, and get then removes the intent, so a later call sees the
     * next started activity.
     */
    Intent next(String screen) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith(screen));
        return next;
    }

    /**
     * Reads the list that belongs to the current screen type and sorts the ids, so comparisons
     * ignore display order.
     */
    List<Long> shown() {
        Stream<Long> ids = activity instanceof HistoryRentActivity ? HistoryRentHolder.selection.stream().map(r -> r.getId())
                : HistoryState.historyList.stream().map(r -> (long) r.activationId);
        return ids.sorted().collect(Collectors.toList());
    }

    void showing(List<Long> ids, int from, int to) throws Exception {
        await(() -> shown().equals(ids.subList(from, to)));
    }

    /**
     * get() throws if the entry is not in the loaded list, so call this only after the entry is
     * shown.
     */
    ActivationRecord row(int entry) {
        return HistoryState.historyList.stream().filter(r -> r.activationId == made.get(entry)).findFirst().get();
    }

    String note(int entry) {
        return row(entry).noteUser + " " + row(entry).markerId;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Up to 200 checks 50 ms apart, about 10 seconds. The looper is idled before each check so
     * callbacks posted from loading threads run, and the sleep in the update clause runs only
     * after a failed check.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }
}

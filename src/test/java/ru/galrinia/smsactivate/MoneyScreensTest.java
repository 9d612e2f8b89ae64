/*
 * Tests the web top-up screen and the in-app billing screen against a signed-in StandInSession
 * account. Sign-in writes credentials straight into the static AppConfig fields instead of
 * preferences. tearDown clears those fields, the BillingClient test hooks and
 * SelectionState.selection, because all of them are static and would leak into the next test.
 * Billing tests set BillingClient.testPurchase before pressing pay, so the purchase flow receives
 * that purchase, and then poll the balance text with waitFor until the credit shows.
 */
package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.galrinia.smsactivate.R.id.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.shadows.*;
import p.b.a.h.AppConfig;
import ru.calvevel.StandInSession;
import ru.galrinia.smsactivate.activity.addMoneyActivity.AddMoneyActivity;
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.*;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;

@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {
    private final StandInSession session = new StandInSession();
    /**
     * Base of every expected page URL; its host is also the one whose cookies are checked.
     */
    private static final String PORTAL = "https://account-portal.example/";

    @Before
    public void signIn() throws Exception {
        var user = session.signIn("money@mail.example");
        AppConfig.apiKey = user.getApiKey();
        AppConfig.userSession = user.getSessionId();
        AppConfig.userName = user.getUserName();
        AppConfig.userId = "" + user.getUserId();
        // The screens show this balance as "100.00 " with a trailing space, which the assertions
        // expect.
        AppConfig.INSTANCE.setBalance("100.00");
    }

    @After
    public void tearDown() {
        session.stop();
        AppConfig.INSTANCE.clear();
        AppConfig.language = 3;
        // Clears both billing hooks, so an unset testPurchase leaves later payments unpaid, as
        // unpaid() relies on.
        BillingClient.testPurchase = null;
        BillingClient.testOwnedPurchases.clear();
        SelectionState.selection = new ArrayList<>();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test // buy page, start language, cookies; off-host link leaves; back in page, then out; home; bad key
    public void addMoney() throws Exception {
        // With language 0 the expected page path starts with "ru".
        AppConfig.language = 0;
        var a = open(AddMoneyActivity.class);
        var web = shadowOf(a.webView);
        var client = web.getWebViewClient();
        assertEquals(PORTAL + "ru/buy", web.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("account-portal.example");
        // The cookie string is the failure message, so a mismatch shows what was actually stored.
        assertTrue(cookies, cookies.contains("userid=" + AppConfig.userId) && cookies.contains("session=" + AppConfig.userSession));
        // A link to another host returns true, meaning the WebView does not load it; a VIEW intent
        // opens it outside instead.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "https://else.example/p"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals("android.intent.action.VIEW https://else.example/p", out.getAction() + " " + out.getData());
        String card = "https://pay.account-portal.example/card";
        // A subdomain of the portal host returns false, so the WebView loads it itself and it
        // becomes the last loaded URL.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, card));
        assertEquals(card, web.getLastLoadedUrl());
        // Two history entries give the first back press a page to return to; the second back
        // press, with the shadow's history unchanged, finishes the screen.
        web.pushEntryToHistory(PORTAL);
        web.pushEntryToHistory(card);
        a.onBackPressed();
        assertTrue(!a.isFinishing() && web.getGoBackInvocations() == 1);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        var b = open(AddMoneyActivity.class);
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertTrue(b.isFinishing());
        AppConfig.apiKey = "bad";
        var c = open(AddMoneyActivity.class);
        // A bad key is detected asynchronously, so the test waits for the screen to finish before
        // reading the next intent.
        waitFor(c::isFinishing);
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("badKey", false));
        // Logging out empties the stored key.
        assertEquals("", AppConfig.apiKey);
    }

    @Test // buy page for old ids or when enabled, else home; language of the index
    public void addMoneyUrls() {
        // Each row is {language, userId, buyUrlEnabled, expected path}. User "5" gets the buy page
        // even when disabled, "1200001" gets only the language's home page unless enabled, and a
        // null id gets the home page even when enabled.
        Object[][] cases = {{1, "5", 0, "en/buy"}, {2, "1200001", 0, "cn"}, {4, "1200001", 1, "es/buy"}, {3, null, 1, "en"}};
        for (Object[] c : cases) {
            AppConfig.language = (int) c[0];
            AppConfig.userId = (String) c[1];
            AppConfig.buyUrlEnabled = (int) c[2];
            var a = open(AddMoneyActivity.class);
            assertEquals(PORTAL + c[3], shadowOf(a.webView).getLastLoadedUrl());
        }
    }

    @Test // test's paid purchase: app's balance; price text; pay, credit, toast; info; subscription fails, restored one sent; other; back
    public void billing() throws Exception {
        var a = screen();
        // The balance comes from AppConfig, as set in signIn.
        assertEquals("100.00 ", balance(a));
        // Position 3 is the 300 product, per the price-ordered list checked in unpaid().
        item(a, 3).performClick();
        assertEquals(a.getString(R.string.replenishment_text_300) + " 1 " + a.getString(R.string.replenishment_weeks1), text(a, price_information));
        BillingClient.testPurchase = purchase("300_box_money_app", "");
        // pay returns the confirmation text, which includes the product's price.
        assertEquals(a.getString(R.string.text_up_balance) + "  379,00 ₽", pay(a));
        // The purchase of 300 must be credited: 100 + 300 = 400.
        waitFor(() -> balance(a).equals("400.00 "));
        assertEquals(a.getString(R.string.replenishment_successful), ShadowToast.getTextOfLatestToast());
        // Each click toggles the info block; VISIBLE is 0 and GONE is 8, so VISIBLE + GONE - v
        // gives the separator the opposite state.
        for (int v : new int[]{View.VISIBLE, View.GONE}) {
            a.findViewById(block_more_about_price_money).performClick();
            assertEquals(v, a.findViewById(info_pay_price).getVisibility());
            assertEquals(View.VISIBLE + View.GONE - v, a.findViewById(separator_layout).getVisibility());
        }
        // An owned purchase makes the subscription button send that restored purchase, crediting
        // 100 more: 400 + 100 = 500.
        BillingClient.testOwnedPurchases.add(purchase("100_box_money", ""));
        a.findViewById(button_subscription_purchase).performClick();
        waitFor(() -> balance(a).equals("500.00 "));
        a.findViewById(other_payment_methods).performClick();
        assertEquals(AddMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(button_money_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test // Play's products by price, paid 50 box hidden; none selected; a tap selects and shows its text; pay and subscribe end unpaid
    public void unpaid() throws Exception {
        var a = screen();
        // Products are listed by price; the 50 product marked "once" appears while the free box
        // has not been bought.
        assertEquals(List.of("Test top-up 15,00 ₽", "50 ₽ once 39,00 ₽", "100 ₽ 129,00 ₽", "300 ₽ 379,00 ₽", "500 ₽ 629,00 ₽", "1000 ₽ 1 249,00 ₽"), shown(a));
        pay(a);
        assertEquals(a.getString(R.string.text_item_not_selected), ShadowToast.getTextOfLatestToast());
        // Position 4 is the 500 product; selecting it must clear the selection from position 3.
        item(a, 4).performClick();
        assertTrue(item(a, 4).isSelected() && !item(a, 3).isSelected());
        assertEquals(a.getString(R.string.replenishment_text_300) + " 2 " + a.getString(R.string.replenishment_weeks), text(a, price_information));
        assertEquals(a.getString(R.string.text_up_balance) + "  629,00 ₽", pay(a));
        // No testPurchase is set, so the subscription flow ends unpaid and the balance stays at
        // 100.
        a.findViewById(button_subscription_purchase).performClick();
        idle(500);
        assertEquals("100.00 ", balance(a));
        assertFalse(a.isFinishing());
    }

    @Test // paid 50 box hidden until the free one is bought, then the free one; pending not sent
    public void rules() throws Exception {
        var a = screen();
        // A SystemAuthorization bound to the screen is used to read the free-box flag the purchase
        // should set.
        var auth = new SystemAuthorization();
        auth.init(a);
        assertEquals("50 ₽ once 39,00 ₽", shown(a).get(1));
        item(a, 1).performClick();
        // A purchase with purchaseState 4 must neither be credited nor set the flag; the one with
        // purchaseState 0 below credits 50, giving 150.
        BillingClient.testPurchase = purchase("50_free_box_money", ",\"purchaseState\":4");
        pay(a);
        idle(500);
        assertNotEquals(Boolean.TRUE, auth.getFreeBoxPurchased());
        assertEquals("100.00 ", balance(a));
        BillingClient.testPurchase = purchase("50_free_box_money", ",\"purchaseState\":0");
        pay(a);
        waitFor(() -> balance(a).equals("150.00 "));
        assertEquals(Boolean.TRUE, auth.getFreeBoxPurchased());
        // After the free box is bought, position 1 shows the paid 50 product without "once".
        var paid = List.of("Test top-up 15,00 ₽", "50 ₽ 65,00 ₽", "100 ₽ 129,00 ₽", "300 ₽ 379,00 ₽", "500 ₽ 629,00 ₽", "1000 ₽ 1 249,00 ₽");
        assertEquals(paid, shown(a));
        // A freshly opened screen shows the same list, so the change outlives the activity.
        assertEquals(paid, shown(screen()));
    }

    Activity screen() throws Exception {
        var a = open(GooglePlayBillingActivity.class);
        // Gives the product list time to load before callers read it.
        idle(100);
        return a;
    }

    static Purchase purchase(String id, String more) throws Exception {
        // Builds the purchase JSON from the product id plus extra fields passed as a ready string
        // starting with a comma, with an empty signature.
        return new Purchase("{\"productId\":\"" + id + "\"" + more + "}", "");
    }

    static View item(Activity a, int i) {
        RecyclerView list = a.findViewById(recyclerView_list_add_money);
        // Creates and binds a holder outside the RecyclerView's layout, so any position can be
        // read or clicked without scrolling; each call returns a new view.
        var h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static List<String> shown(Activity a) {
        var out = new ArrayList<String>();
        RecyclerView list = a.findViewById(recyclerView_list_add_money);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(item(a, i).findViewById(item_product_title)) + " " + text(item(a, i).findViewById(item_product_price)));
        return out;
    }

    static String pay(Activity a) throws Exception {
        a.findViewById(payment_button).performClick();
        // The pay button opens a confirmation alert; its message is read before the positive
        // button is pressed.
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(d.findViewById(android.R.id.message));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return message;
    }

    static <T extends Activity> T open(Class<T> type) { return Robolectric.buildActivity(type).setup().get(); }

    static String text(Activity a, int id) { return text(a.findViewById(id)); }

    static String balance(Activity a) { return text(a, text_view_balance_add); }

    static String text(View v) { return ((TextView) v).getText() + ""; }

    /**
     * Waits on a condition that is never true, so it runs ms / 25 rounds of 25 ms, idling the
     * looper each time.
     */
    static void idle(long ms) throws InterruptedException { waitFor(() -> false, ms / 25); }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, and fails if the condition still does not
        // hold.
        waitFor(done, 400);
        assertTrue(done.getAsBoolean());
    }

    static void waitFor(BooleanSupplier done, long tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++, Thread.sleep(25)) ShadowLooper.idleMainLooper();
        // A last idle runs callbacks posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }
}

package ru.galrinia.smsactivate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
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
    private static final String PORTAL = "https://account-portal.example/";

    @Before
    public void signIn() throws Exception {
        var user = session.signIn("money@mail.example");
        AppConfig.apiKey = user.getApiKey();
        AppConfig.userSession = user.getSessionId();
        AppConfig.userName = user.getUserName();
        AppConfig.userId = "" + user.getUserId();
        AppConfig.INSTANCE.setBalance("100.00");
    }

    @After
    public void tearDown() {
        session.stop();
        AppConfig.INSTANCE.clear();
        AppConfig.language = 3;
        BillingClient.testProducts = null;
        BillingClient.testPurchase = null;
        BillingClient.testOwnedPurchases.clear();
        SelectionState.selection = new ArrayList<>();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test // buy page in the start language with session cookies; off-host links leave; back; home; bad key logs out
    public void addMoney() throws Exception {
        AppConfig.language = 0;
        var a = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        var web = shadowOf(a.webView);
        assertEquals(PORTAL + "ru/buy", web.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("account-portal.example");
        assertTrue(cookies, cookies.contains("userid=" + AppConfig.userId) && cookies.contains("session=" + AppConfig.userSession));
        String off = "https://elsewhere.example/pay";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(a.webView, off));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse(off), out.getData());
        String card = "https://pay.account-portal.example/card";
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(a.webView, card));
        assertEquals(card, web.getLastLoadedUrl());
        web.pushEntryToHistory(PORTAL + "ru/buy");
        web.pushEntryToHistory(card);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        var b = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        shadowOf(b).clickMenuItem(android.R.id.home);
        assertTrue(b.isFinishing());
        AppConfig.apiKey = "bad";
        var c = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
        waitFor(c::isFinishing);
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(SMSActivateNoAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("badKey", false));
        assertEquals("", AppConfig.apiKey);
    }

    @Test // buy page for old ids or when enabled, else home; language of the index
    public void addMoneyUrls() {
        Object[][] cases = {{1, "5", 0, "en/buy"}, {2, "1200001", 0, "cn"}, {4, "1200001", 1, "es/buy"}, {3, null, 1, "en"}};
        for (Object[] c : cases) {
            AppConfig.language = (int) c[0];
            AppConfig.userId = (String) c[1];
            AppConfig.buyUrlEnabled = (int) c[2];
            var a = Robolectric.buildActivity(AddMoneyActivity.class).setup().get();
            assertEquals(PORTAL + c[3], shadowOf(a.webView).getLastLoadedUrl());
        }
    }

    @Test // app's balance; products; price text; confirm buys, service credits, toast; info; subscription; other methods; back
    public void billing() throws Exception {
        var a = billingScreen();
        assertEquals("100.00 ", text(a, R.id.text_view_balance_add));
        item(a, 2).performClick();
        assertEquals(a.getString(R.string.replenishment_text_300) + " 1 " + a.getString(R.string.replenishment_weeks1), text(a, R.id.price_information));
        BillingClient.testPurchase = purchase("300_box_money_app", "");
        assertEquals(a.getString(R.string.text_up_balance) + "  300 RUB", pay(a));
        waitFor(() -> text(a, R.id.text_view_balance_add).equals("400.00 "));
        assertEquals(a.getString(R.string.replenishment_successful), ShadowToast.getTextOfLatestToast());
        View info = a.findViewById(R.id.info_pay_price), line = a.findViewById(R.id.separator_layout);
        for (int v : new int[]{View.VISIBLE, View.GONE}) {
            a.findViewById(R.id.block_more_about_price_money).performClick();
            assertEquals(v, info.getVisibility());
            assertEquals(View.VISIBLE + View.GONE - v, line.getVisibility());
        }
        BillingClient.testOwnedPurchases.add(purchase("100_box_money", ""));
        a.findViewById(R.id.button_subscription_purchase).performClick();
        waitFor(() -> text(a, R.id.text_view_balance_add).equals("500.00 "));
        a.findViewById(R.id.other_payment_methods).performClick();
        assertEquals(AddMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.button_money_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test // no billing service: no products, confirm says nothing is selected, balance stays
    public void unpaid() throws Exception {
        var a = Robolectric.buildActivity(GooglePlayBillingActivity.class).setup().get();
        idle(300);
        assertEquals(List.of(), shown(a));
        pay(a);
        assertEquals(a.getString(R.string.text_item_not_selected), ShadowToast.getTextOfLatestToast());
        assertEquals("100.00 ", text(a, R.id.text_view_balance_add));
    }

    @Test // paid 50 box hidden until the free one is bought, then the free one; price order; pending not sent
    public void rules() throws Exception {
        var a = billingScreen();
        var auth = new SystemAuthorization();
        auth.init(a);
        assertEquals(List.of("50_free_box_money", "100_box_money", "300_box_money_app", "1000_box_money"), shown(a));
        BillingClient.testPurchase = purchase("50_free_box_money", ",\"purchaseState\":4");
        item(a, 0).performClick();
        pay(a);
        idle(500);
        assertNotEquals(Boolean.TRUE, auth.getFreeBoxPurchased());
        assertEquals("100.00 ", text(a, R.id.text_view_balance_add));
        BillingClient.testPurchase = purchase("50_free_box_money", ",\"purchaseState\":0");
        pay(a);
        waitFor(() -> text(a, R.id.text_view_balance_add).equals("150.00 "));
        assertEquals(Boolean.TRUE, auth.getFreeBoxPurchased());
        assertEquals(List.of("50_box_money", "100_box_money", "300_box_money_app", "1000_box_money"), shown(a));
        assertEquals(List.of("50_box_money", "100_box_money", "300_box_money_app", "1000_box_money"), shown(billingScreen()));
    }

    GooglePlayBillingActivity billingScreen() throws Exception {
        BillingClient.testProducts = List.of(sku("300_box_money_app", "inapp", 300), sku("mobile_rank_subscription", "subs", 99),
                sku("1000_box_money", "inapp", 1000), sku("50_box_money", "inapp", 60), sku("50_free_box_money", "inapp", 1),
                sku("100_box_money", "inapp", 100));
        var a = Robolectric.buildActivity(GooglePlayBillingActivity.class).setup().get();
        idle(100);
        return a;
    }

    static SkuDetails sku(String id, String type, int rub) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"" + rub
                + " RUB\",\"price_amount_micros\":" + rub * 1000000L + ",\"title\":\"" + id + "\"}");
    }

    static Purchase purchase(String id, String more) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + id + "\",\"packageName\":\"ru.galrinia.smsactivate\",\"productId\":\""
                + id + "\",\"purchaseTime\":1,\"purchaseToken\":\"t" + id + "\"" + more + "}", "");
    }

    static View item(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.recyclerView_list_add_money);
        var h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static List<String> shown(Activity a) {
        var out = new ArrayList<String>();
        for (int i = 0; i < ((RecyclerView) a.findViewById(R.id.recyclerView_list_add_money)).getAdapter().getItemCount(); i++)
            out.add(((TextView) item(a, i).findViewById(R.id.item_product_title)).getText().toString());
        return out;
    }

    static String pay(Activity a) throws Exception {
        a.findViewById(R.id.payment_button).performClick();
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return message;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle(long ms) throws InterruptedException {
        waitFor(() -> false, ms / 25);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 400);
        assertTrue(done.getAsBoolean());
    }

    static void waitFor(BooleanSupplier done, long tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Shows a screen for topping up the account balance through Google Play. onCreate wires the views,
 * the view model and the shared BillingClientWrapper, then loadProducts queries subscription and
 * in-app product details. Their listeners push sorted lists into the view model's LiveData, whose
 * observers refresh the horizontal product list, the price text, the subscription product, the
 * balance and a counter. The pay button confirms in a dialog and launches the purchase flow for
 * selectedProduct. The wrapper then calls back onPurchaseSuccess, which sends the purchase to the
 * view model on an IO coroutine, or onPurchaseError, which queries the purchases already owned.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.koin.java.KoinJavaComponent;

import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.addMoneyActivity.AddMoneyActivity;
import ru.galrinia.smsactivate.data.Data;
import ru.galrinia.smsactivate.storage.AccountStorage;
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization;
import ru.galrinia.smsactivate.util.DiffUtilCallbackBuyInAppGoogle;

public final class GooglePlayBillingActivity extends AppCompatActivity implements BillingClientWrapper.PurchaseListener {

    /**
     * Obtained from Koin in onCreate; other methods read it through getBillingClientWrapper, which
     * throws while it is still null.
     */
    public BillingClientWrapper billingClientWrapper;
    public GooglePlayBillingViewModel googlePlayBillingViewModel;
    public SelectionAdapter selectionAdapter;
    /**
     * Last product published by the view model's selectedProduct; the payment dialog buys this
     * one, and it stays null until a product is chosen.
     */
    public SkuDetails selectedProduct;
    public SystemAuthorization systemAuthorization;
    /**
     * True once SystemAuthorization reports the free box as purchased; ProductsListener reads it
     * to decide which of the two 50 products to hide.
     */
    public boolean freeBoxUsed;
    /**
     * First entry of the sorted subscription list, bought by the subscription button.
     */
    public SkuDetails subscriptionProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_billing);

        systemAuthorization = new SystemAuthorization();
        systemAuthorization.init(this);
        // Read before loadProducts runs, so the first product list is already filtered by the
        // stored free-box state; a null flag counts as not used.
        freeBoxUsed = Boolean.TRUE.equals(systemAuthorization.getFreeBoxPurchased());

        TextView priceInfo = findViewById(R.id.info_pay_price);
        priceInfo.setText(getString(R.string.fragment_manual_retail_prices_one) + getString(R.string.fragment_manual_retail_prices_two));

        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        googlePlayBillingViewModel = (GooglePlayBillingViewModel) viewModelProvider.get(GooglePlayBillingViewModel.class);

        BillingClientWrapper mySale = KoinJavaComponent.get(BillingClientWrapper.class);
        billingClientWrapper = mySale;
        // Registers this activity so the wrapper's purchase results arrive in onPurchaseSuccess
        // and onPurchaseError.
        mySale.listener = this;

        TextView textViewBalance = findViewById(R.id.text_view_balance_add);
        textViewBalance.setText(AccountStorage.balance + " ");

        RecyclerView recyclerView = findViewById(R.id.recyclerView_list_add_money);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        selectionAdapter = new SelectionAdapter();

        GooglePlayBillingViewModel viewModel = googlePlayBillingViewModel;
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // SelectionState holds static shared state; the view model is stored there before the
        // adapter is attached and before products are loaded.
        SelectionState.viewModel = viewModel;

        RecyclerView recyclerViewListAddMoney = findViewById(R.id.recyclerView_list_add_money);
        recyclerViewListAddMoney.setAdapter(selectionAdapter);

        // Products load before the observers below are registered; LiveData hands its latest value
        // to an observer once it is active, so an early result is not lost.
        loadProducts();

        findViewById(R.id.other_payment_methods).setOnClickListener(this::openOtherPaymentMethods);
        findViewById(R.id.payment_button).setOnClickListener(this::onPaymentButtonClick);
        findViewById(R.id.block_more_about_price_money).setOnClickListener(this::togglePriceInfo);

        // Each observer below ignores null values, except the counter observer, which copies
        // whatever arrives into AccountStorage.
        googlePlayBillingViewModel.selectedProduct.observe(this, this::updatePriceInformation);
        googlePlayBillingViewModel.inAppProducts.observe(this, this::updateSelection);
        googlePlayBillingViewModel.subscriptions.observe(this, this::updateSubscriptionProduct);
        googlePlayBillingViewModel.purchaseConfirmed.observe(this, this::onAuthorizationChanged);
        googlePlayBillingViewModel.balance.observe(this, this::onBalanceChanged);
        googlePlayBillingViewModel.counter.observe(this, this::onCounterChanged);

        findViewById(R.id.button_money_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.button_subscription_purchase).setOnClickListener(this::onSubscriptionPurchaseClick);
    }

    /**
     * Starts with a fresh empty list on each call, so a retry or a reload after buying the free
     * box never keeps products from an earlier run. Subscription ids are queried first; the
     * callback passes the in-app ids and productsListener to
     * BillingClientWrapper.handleSubscriptionDetails, and in-app results reach ProductsListener
     * from there.
     */
    public final void loadProducts() {
        ArrayList<SkuDetails> products = new ArrayList<>();

        BillingClientWrapper.InAppProductsListener productsListener = new ProductsListener(products, this);
        BillingClientWrapper.SubscriptionsListener subscriptionListener = new BillingClientWrapper.SubscriptionsListener() {
            @Override
            public void onError(BillingClientWrapper.BillingError error) {
                Intrinsics.checkNotNullParameter(error, "error");
                String message = "//error " + error.message;
                System.out.println(message);
                // Any error restarts the whole load, subscriptions and in-app products alike.
                retryLoadProducts(GooglePlayBillingActivity.this);
            }

            @Override
            public void onProducts(List<? extends SkuDetails> list) {
                Intrinsics.checkNotNullParameter(list, "products");
                // Sorted by title length, shortest first; updateSubscriptionProduct later takes
                // index 0, so the shortest-titled subscription is the one offered.
                List<SkuDetails> sortedList = CollectionsKt.sortedWith(list, new NameLengthComparator<>());
                googlePlayBillingViewModel.subscriptions.setValue(sortedList);
            }
        };
        List list = CollectionsKt.listOf(new String[]{"50_test_box", "50_free_box_money", "50_box_money", "100_box_money", "300_box_money_app", "500_box_money", "1000_box_money"});
        List listSub = CollectionsKt.listOf("mobile_rank_subscription");
        BillingClientWrapper billingClientWrapper = getBillingClientWrapper();
        SkuDetailsResponseListener queryAction = (billingResult, skuDetailsList) -> BillingClientWrapper.handleSubscriptionDetails(subscriptionListener, billingClientWrapper, list, productsListener, billingResult, skuDetailsList);

        billingClientWrapper.execute(new QuerySkuDetailsTask(billingClientWrapper, listSub, "subs", queryAction));
    }

    /**
     * Static entry point that the anonymous subscription listener and ProductsListener use to
     * restart loadProducts on a given activity.
     */
    public static void retryLoadProducts(GooglePlayBillingActivity googlePlayBillingActivity) {
        googlePlayBillingActivity.loadProducts();
    }

    /**
     * Copies the fields of the Play purchase into a Data.Purchase, with the first SKU as its
     * product, then hands it to SendPurchaseCoroutine so the work runs off the main thread.
     */
    @Override
    public void onPurchaseSuccess(Purchase purchaseInfo) {
        Intrinsics.checkNotNull(purchaseInfo);
        String orderId = purchaseInfo.getOrderId();
        Intrinsics.checkNotNullExpressionValue(orderId, "purchase.orderId");
        String packageName = purchaseInfo.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "purchase.packageName");
        ArrayList<String> skus = purchaseInfo.getSkus();
        Intrinsics.checkNotNullExpressionValue(skus.get(0), "purchase.skus[0]");
        Serializable sku = (Serializable) skus.get(0);
        Long purchaseTime = Long.valueOf(purchaseInfo.getPurchaseTime());
        int purchaseState = purchaseInfo.getPurchaseState();
        Integer state = Integer.valueOf(purchaseState);
        String purchaseToken = purchaseInfo.getPurchaseToken();
        Intrinsics.checkNotNullExpressionValue(purchaseToken, "purchase.purchaseToken");
        Integer quantity = Integer.valueOf(purchaseInfo.getQuantity());
        Boolean acknowledged = Boolean.valueOf(purchaseInfo.isAcknowledged());

        Data.Purchase purchase = new Data.Purchase(orderId, packageName, sku, purchaseTime, state, purchaseToken, quantity, acknowledged);

        GooglePlayBillingViewModel viewModel = googlePlayBillingViewModel;
        Intrinsics.checkNotNullParameter(purchase, "json");
        // Launched on a newly created IO scope with its own job, so it is not tied to this
        // activity's lifecycle.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendPurchaseCoroutine(viewModel, purchase, null));

        ArrayList<String> skus2 = purchaseInfo.getSkus();
        Intrinsics.checkNotNullExpressionValue(skus2, "put.skus");

        // Buying the free box persists the flag, re-reads it into freeBoxUsed and reloads
        // products. ProductsListener then hides 50_free_box_money and shows 50_box_money instead.
        if (Intrinsics.areEqual(CollectionsKt.first(skus2), "50_free_box_money")) {
            systemAuthorization.setFreeBoxPurchased(true);

            Boolean freeBoxSubscription = systemAuthorization.getFreeBoxPurchased();

            freeBoxUsed = Boolean.TRUE.equals(freeBoxSubscription);

            loadProducts();
        }
    }

    /**
     * On any purchase error, queries the purchases already owned of type subs. It passes them to
     * RestoredPurchasesListener through BillingClientWrapper.handlePurchases, then prints the
     * error message to standard output.
     */
    @Override
    public void onPurchaseError(BillingClientWrapper.BillingError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        BillingClientWrapper billingClientWrapper = getBillingClientWrapper();
        BillingClientWrapper.PurchasesListener onSuccess = new RestoredPurchasesListener(this);
        Intrinsics.checkNotNullParameter(onSuccess, "listener");

        PurchasesResponseListener onError = (billingResult, purchases) -> BillingClientWrapper.handlePurchases(billingClientWrapper, onSuccess, billingResult, purchases);
        billingClientWrapper.execute(new QueryPurchasesTask(billingClientWrapper, "subs", onError));

        String message = "//error " + error.message;
        System.out.println(message);
    }

    private void openOtherPaymentMethods(View view) {
        androidx.core.content.ContextCompat.startActivity(this, new Intent(GooglePlayBillingActivity.this, AddMoneyActivity.class), null);
    }

    /**
     * Asks for confirmation and shows the chosen price. The purchase flow starts only from the
     * positive button and only when a product is selected; otherwise a toast says nothing was
     * selected.
     */
    private void onPaymentButtonClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialog);
        builder.setTitle(getString(R.string.up_balance));
        builder.setMessage(getString(R.string.text_up_balance) + "  " + (selectedProduct == null ? null : selectedProduct.getPrice()));
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            // Checked when the button is clicked, not when the dialog was built, so the current
            // selection is the one bought.
            if (selectedProduct != null) {
                BillingClientWrapper billingClientWrapper = getBillingClientWrapper();
                SkuDetails product = selectedProduct;
                Intrinsics.checkNotNull(product);
                Intrinsics.checkNotNullParameter(GooglePlayBillingActivity.this, "activity");
                Intrinsics.checkNotNullParameter(product, "product");
                billingClientWrapper.execute(new LaunchPurchaseFlowTask(GooglePlayBillingActivity.this, billingClientWrapper, product));
            } else {
                Toast.makeText(GooglePlayBillingActivity.this, getString(R.string.text_item_not_selected), Toast.LENGTH_SHORT).show();
            }
        };
        builder.setPositiveButton(getString(R.string.text_button_up_balance), listener);
        AlertDialog createAlert = builder.create();
        createAlert.show();
    }

    /**
     * Dispatches the back press to registered callbacks, then finishes this activity as well.
     */
    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
        finish();
    }

    /**
     * Keeps the price info and the separator in opposite visibility: one is shown exactly when the
     * other is gone.
     */
    private void togglePriceInfo(View view) {
        if (findViewById(R.id.info_pay_price).getVisibility() == View.VISIBLE) {
            findViewById(R.id.info_pay_price).setVisibility(View.GONE);
            findViewById(R.id.separator_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.info_pay_price).setVisibility(View.VISIBLE);
            findViewById(R.id.separator_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Records the product as selectedProduct for the payment dialog and shows the text matching
     * its SKU. Unmatched SKUs, such as 50_test_box, get empty text.
     */
    private void updatePriceInformation(SkuDetails product) {
        if (product != null) {
            selectedProduct = product;
            String productName = product.getSku();
            String priceInformation;
            switch (productName) {
                case "50_box_money":
                    priceInformation = getString(R.string.replenishment_text_50);
                    break;
                case "50_free_box_money":
                    priceInformation = getString(R.string.replenishment_text_50_free);
                    break;
                case "100_box_money":
                    priceInformation = getString(R.string.replenishment_text_50);
                    break;
                case "300_box_money_app":
                    priceInformation = getString(R.string.replenishment_text_300) + " 1 " + getString(R.string.replenishment_weeks1);
                    break;
                case "500_box_money":
                    priceInformation = getString(R.string.replenishment_text_300) + " 2 " + getString(R.string.replenishment_weeks);
                    break;
                case "1000_box_money":
                    priceInformation = getString(R.string.replenishment_text_300) + " 4 " + getString(R.string.replenishment_weeks);
                    break;
                default:
                    priceInformation = "";
                    break;
            }
            ((TextView) findViewById(R.id.price_information)).setText(priceInformation);
        }
    }

    /**
     * Diffs the previous list in SelectionState.selection against the new one and dispatches only
     * the changes to the adapter. The new list replaces the old one only after the diff, since the
     * diff needs the old contents.
     */
    private void updateSelection(List<SkuDetails> list) {
        if (list != null) {
            SelectionAdapter adapter = selectionAdapter;
            Intrinsics.checkNotNullParameter(list, "newList");
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtilCallbackBuyInAppGoogle(SelectionState.selection, list));
            Intrinsics.checkNotNullExpressionValue(diffResult, "calculateDiff(DiffUtilCallbackBuyInAppGoogle(selection, newList))");
            SelectionState.diffResult = diffResult;
            diffResult.dispatchUpdatesTo(adapter);
            SelectionState.selection = list;
        }
    }

    /**
     * Requires a non-empty list; keeps index 0, which after the title-length sort is the
     * shortest-titled subscription.
     */
    private void updateSubscriptionProduct(List<SkuDetails> list) {
        if (list != null) {
            subscriptionProduct = list.get(0);
        }
    }

    /**
     * When the view model reports a confirmed purchase, starts RefreshCoroutine on an IO scope and
     * also calls refresh directly; a false value does nothing.
     */
    private void onAuthorizationChanged(Boolean authorized) {
        if (authorized) {
            GooglePlayBillingViewModel viewModel = googlePlayBillingViewModel;
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RefreshCoroutine(viewModel, null));
            googlePlayBillingViewModel.refresh();
        }
    }

    /**
     * Stores the new balance in AccountStorage, then shows it from there with a trailing space, as
     * onCreate does, and announces a successful top-up.
     */
    private void onBalanceChanged(Data.AccountBalance balance) {
        if (balance != null) {
            AccountStorage.INSTANCE.setBalance(balance.getBalance().toString());
            TextView textViewBalanceAdd = findViewById(R.id.text_view_balance_add);
            textViewBalanceAdd.setText(AccountStorage.balance + " ");
            Toast.makeText(GooglePlayBillingActivity.this, getString(R.string.replenishment_successful), Toast.LENGTH_LONG).show();
        }
    }

    private void onCounterChanged(Integer integer) {
        AccountStorage.counter = integer;
    }

    /**
     * Needs the subscription list to have arrived first; until then subscriptionProduct is null
     * and checkNotNull throws.
     */
    private void onSubscriptionPurchaseClick(View view) {
        BillingClientWrapper billingClientWrapper = getBillingClientWrapper();
        SkuDetails product = subscriptionProduct;

        Intrinsics.checkNotNull(product);
        Intrinsics.checkNotNullParameter(this, "activity");
        Intrinsics.checkNotNullParameter(product, "product");

        billingClientWrapper.execute(new LaunchPurchaseFlowTask(this, billingClientWrapper, product));
    }

    /**
     * Mirrors a Kotlin lateinit getter: throws UninitializedPropertyAccessException when called
     * before onCreate assigns the field.
     */
    public final BillingClientWrapper getBillingClientWrapper() {
        BillingClientWrapper wrapper = billingClientWrapper;
        if (wrapper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingClientWrapper");
            throw null;
        }
        return wrapper;
    }
}

/*
 * A suspend block that reports one purchase to the service. create copies it for a new completion,
 * keeping the same view model and purchase, and invoke builds that copy and runs it. invokeSuspend
 * makes the blocking call without ever suspending. Only a true result posts to purchaseConfirmed;
 * false leaves it untouched.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.galrinia.smsactivate.data.Data;

/**
 * Sends a Play purchase to the service; its SUCCESS_PAYMENT answer sets purchaseConfirmed. Any
 * other answer or failure is only printed.
 */
public final class SendPurchaseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    final GooglePlayBillingViewModel viewModel;
    final Data.Purchase purchase;

    public SendPurchaseCoroutine(GooglePlayBillingViewModel viewModel, Data.Purchase purchase, Continuation<? super SendPurchaseCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.purchase = purchase;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new SendPurchaseCoroutine(viewModel, purchase, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((SendPurchaseCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // If the coroutine was resumed with a failure, this rethrows it before the purchase is
        // sent.
        ResultKt.throwOnFailure(value);
        try {
            // The account is identified by viewModel.email(), which is read when the block runs,
            // not when it is built.
            if (viewModel.api().innAppPurchase(viewModel.email(), purchase)) {
                viewModel.purchaseConfirmed.postValue(true);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller always sees normal completion.
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}

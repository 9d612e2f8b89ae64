/*
 * A suspend block that fetches the balance once and publishes it. create makes a fresh instance
 * bound to a new completion, and invoke builds that instance and runs its invokeSuspend.
 * invokeSuspend does the whole request in one step and never suspends, so it blocks whichever
 * thread runs it. The answer is published through balance.postValue.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.calvevel.response.SMSActivateGetBalanceAndCashBackV2;
import ru.galrinia.smsactivate.data.Data;

/** Reads the balance from the service and posts it to the view model; a failure is printed. */
public final class RefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    final GooglePlayBillingViewModel viewModel;

    public RefreshCoroutine(GooglePlayBillingViewModel viewModel, Continuation<? super RefreshCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new RefreshCoroutine(viewModel, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((RefreshCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // If the coroutine was resumed with a failure, this rethrows it before any request is
        // made.
        ResultKt.throwOnFailure(value);
        try {
            // An exception from the request or from reading the answer goes to the catch, so
            // balance keeps its previous value.
            SMSActivateGetBalanceAndCashBackV2 answer = viewModel.api().getBalanceAndCashBackV2();
            viewModel.balance.postValue(new Data.AccountBalance(answer.getBalance()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning Unit rather than a suspension marker tells the caller the block finished in
        // this single step.
        return Unit.INSTANCE;
    }
}

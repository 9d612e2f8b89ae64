/*
 * A coroutine body that asks the service to call one of an activation's numbers. create and invoke
 * give each run a fresh copy of the captured ids. invokeSuspend makes the blocking call and always
 * ends in a single toast or an onError report.
 */
package app.main.core.screen.history.activation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.galrinia.smsactivate.R;

/**
 * Asks the service for a call to the chosen number of an activation.
 */
public final class CallNumberJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final HistoryViewModel viewModel;
    final long activationId;
    final long phoneNumber;

    public CallNumberJob(HistoryViewModel viewModel, long activationId, long phoneNumber, Continuation<? super CallNumberJob> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.activationId = activationId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new CallNumberJob(viewModel, activationId, phoneNumber, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((CallNumberJob) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        try {
            // true leads to the requested toast and false to the not-available toast, so the user
            // sees exactly one of the two.
            boolean success = viewModel.api().createTaskForCall(activationId, phoneNumber);
            viewModel.toastTextId.postValue(success ? R.string.history_call_requested : R.string.history_call_not_available);
        } catch (Exception e) {
            viewModel.onError(e);
        }
        return Unit.INSTANCE;
    }
}

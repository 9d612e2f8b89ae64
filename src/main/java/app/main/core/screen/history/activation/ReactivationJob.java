/*
 * A coroutine body for a reactivation request. create and invoke give each run a fresh copy of the
 * view model and id. invokeSuspend makes one blocking service call and reports only through
 * LiveData, so it may run off the main thread.
 */
package app.main.core.screen.history.activation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Reactivates (extends) an activation and hands the result to reactivationSuccess.
 */
public final class ReactivationJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final HistoryViewModel viewModel;
    final long activationId;

    public ReactivationJob(HistoryViewModel viewModel, long activationId, Continuation<? super ReactivationJob> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.activationId = activationId;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new ReactivationJob(viewModel, activationId, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((ReactivationJob) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        try {
            // The service reply is posted as returned. Nothing reaches reactivationSuccess when
            // the call throws; onError reports instead.
            viewModel.reactivationSuccess.postValue(viewModel.api().getExtraActivation(activationId));
        } catch (Exception e) {
            viewModel.onError(e);
        }
        return Unit.INSTANCE;
    }
}

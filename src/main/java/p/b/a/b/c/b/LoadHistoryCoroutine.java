/*
 * Coroutine body that republishes the view model's rows. create makes a fresh instance for the
 * given completion, and invoke builds that instance and runs it at once. invokeSuspend posts a
 * copy of the current rows to historyRent without suspending; because postValue is used, it may
 * run on any thread.
 */
package p.b.a.b.c.b;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * First step of the screen: shows the rows this view model already holds (none on a first
 * opening) in place of the rows left from an earlier screen.
 */
public final class LoadHistoryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    final HistoryRentViewModel viewModel;

    public LoadHistoryCoroutine(HistoryRentViewModel viewModel, Continuation<? super LoadHistoryCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new LoadHistoryCoroutine(viewModel, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((LoadHistoryCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // currentRents copies under the rents lock, so a page arriving meanwhile cannot change the
        // posted list.
        viewModel.historyRent.postValue(viewModel.currentRents());
        return Unit.INSTANCE;
    }
}

/*
 * Coroutine body for one resend request. create copies the view model and the e-mail into a fresh
 * instance bound to the given completion, and invoke creates that instance and runs it at once.
 * invokeSuspend then makes the blocking requestCode call without suspending, so the thread it runs
 * on is whatever the launching dispatcher supplies.
 */
package p.b.a.b.b.b;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * One-shot job that asks the service for a new code for the e-mail.
 */
public final class RequestCodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    final EnterPasswordViewModel viewModel;
    final String email;

    public RequestCodeCoroutine(EnterPasswordViewModel viewModel, String email, Continuation<? super RequestCodeCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.email = email;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new RequestCodeCoroutine(this.viewModel, this.email, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((RequestCodeCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // A failed resume value is rethrown here, before any request is made.
        ResultKt.throwOnFailure(value);
        viewModel.requestCode(email);
        return Unit.INSTANCE;
    }
}

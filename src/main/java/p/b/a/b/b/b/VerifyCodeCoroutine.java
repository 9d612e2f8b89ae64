/*
 * Coroutine body for one code check, built the same way as RequestCodeCoroutine. create copies the
 * view model, the e-mail and the code into a fresh instance for the given completion, and invoke
 * builds that instance and runs it at once. invokeSuspend calls the blocking verifyCode once
 * without suspending, and the outcome reaches the screen only through the view model's LiveData.
 */
package p.b.a.b.b.b;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * One-shot job that checks the entered code for the e-mail.
 */
public final class VerifyCodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    final EnterPasswordViewModel viewModel;
    final String email;
    final String code;

    public VerifyCodeCoroutine(EnterPasswordViewModel viewModel, String email, String code, Continuation<? super VerifyCodeCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.email = email;
        this.code = code;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new VerifyCodeCoroutine(this.viewModel, this.email, this.code, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((VerifyCodeCoroutine) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // Returns Unit whether or not the check succeeded, because verifyCode catches its own
        // exceptions.
        viewModel.verifyCode(email, code);
        return Unit.INSTANCE;
    }
}

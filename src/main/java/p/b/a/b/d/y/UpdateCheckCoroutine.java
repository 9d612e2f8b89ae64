/*
 * Coroutine body typed for a CoroutineScope receiver. create copies the view model and the mode
 * into a new instance bound to the given completion, and invoke creates that instance and runs it
 * at once. invokeSuspend calls the blocking checkUpdate without ever suspending, so the network
 * call runs on whatever thread the launching dispatcher provides, and the result reaches observers
 * only through newVersion.
 */
package p.b.a.b.d.y;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine job of UpdateActivity: runs the view model's update check for the given mode.
 */
public final class UpdateCheckCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    final UpdateActivityViewModel viewModel;
    final int updateCheckMode;

    public UpdateCheckCoroutine(UpdateActivityViewModel viewModel, int updateCheckMode, Continuation<? super UpdateCheckCoroutine> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.updateCheckMode = updateCheckMode;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new UpdateCheckCoroutine(this.viewModel, this.updateCheckMode, (Continuation) completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        return ((UpdateCheckCoroutine) (Continuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, before the check starts.
        ResultKt.throwOnFailure(result);
        viewModel.checkUpdate(updateCheckMode);
        return Unit.INSTANCE;
    }
}

/*
 * Wraps a plain Runnable as a coroutine body so the history view model can push blocking service
 * and database work off the main thread. launch starts any body of this package's SuspendLambda
 * shape, and invokeSuspend just runs the step.
 */
package app.main.core.screen.history.activation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runs one blocking step of a history view model on the IO dispatcher.
 */
public final class BackgroundJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final Runnable step;

    public BackgroundJob(Runnable step, Continuation<? super BackgroundJob> completion) {
        super(2, (Continuation) completion);
        this.step = step;
    }

    /** Launches job (a coroutine job of this package's shape) on the IO dispatcher. */
    public static void launch(Function2<Object, Object, Object> job) {
        // Each call builds its own scope on the IO dispatcher, so launched jobs are not tied to
        // one another. CoroutineStart.DEFAULT schedules the job at once.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new BackgroundJob(step, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((BackgroundJob) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        // The step blocks an IO thread until it returns; exceptions are not caught here, so each
        // step in HistoryViewModel catches its own.
        step.run();
        return Unit.INSTANCE;
    }
}

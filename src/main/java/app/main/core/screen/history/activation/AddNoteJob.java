/*
 * A coroutine body written in SuspendLambda form. create copies the four captured values into a
 * fresh instance for each run, invoke runs that copy, and invokeSuspend makes one blocking service
 * call. It reports only through the view model's LiveData with postValue, so it may run on any
 * thread.
 */
package app.main.core.screen.history.activation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import ru.calvevel.en.MarkerTypeColor;
import ru.galrinia.smsactivate.R;

/**
 * Saves the note and marker colour of an activation, then reloads the list to show them.
 */
public final class AddNoteJob extends SuspendLambda implements Function2<Object, Object, Object> {
    final HistoryViewModel viewModel;
    final long activationId;
    final MarkerTypeColor markerColor;
    final String text;

    public AddNoteJob(HistoryViewModel viewModel, long activationId, MarkerTypeColor markerColor, String text, Continuation<? super AddNoteJob> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.activationId = activationId;
        this.markerColor = markerColor;
        this.text = text;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new AddNoteJob(viewModel, activationId, markerColor, text, (Continuation) completion);
    }

    @Override
    public Object invoke(Object value, Object completion) {
        return ((AddNoteJob) (Continuation) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows when the coroutine was resumed with a failure; the body never suspends, so this
        // check runs once, at the start.
        ResultKt.throwOnFailure(value);
        try {
            // A false reply only adds the toast; the reload below still runs, so the list is
            // refreshed whether or not the note was stored.
            if (!viewModel.api().setMarkForActivation(activationId, markerColor, text)) {
                viewModel.toastTextId.postValue(R.string.toast_not_add_note);
            }
            viewModel.reloadHistory.postValue(Boolean.TRUE);
        } catch (Exception e) {
            viewModel.onError(e);
        }
        return Unit.INSTANCE;
    }
}

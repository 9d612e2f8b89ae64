/*
 * Records which number the user picks in the call dialog's spinner.
 */
package app.main.core.screen.history.activation;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.internal.Ref;

/** Stores the spinner position of the chosen number, an index into CallNumberList.listNumber. */
public final class NumberSelectListener implements AdapterView.OnItemSelectedListener {
    private final Ref.IntRef idNumber;

    public NumberSelectListener(Ref.IntRef idNumber) {
        this.idNumber = idNumber;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The IntRef is shared by reference with its creator, which reads element once the choice
        // is made.
        idNumber.element = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

/*
 * Updates the note dialog's character counter after every edit.
 */
package app.main.core.screen.history.activation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import ru.galrinia.smsactivate.R;

/** Keeps the note dialog's length counter equal to the length of the typed note. */
public final class NoteTextWatcher implements TextWatcher {
    private final View view;

    public NoteTextWatcher(View view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Looks the counter up in view on each change, so view must contain size_marker_text. The
     * count is every character, spaces included.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ((TextView) view.findViewById(R.id.size_marker_text)).setText(String.valueOf(s.length()));
    }
}

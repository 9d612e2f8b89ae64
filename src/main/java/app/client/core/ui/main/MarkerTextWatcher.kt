/*
 * Only afterTextChanged acts. On every change it finds the size_marker_text view inside the given
 * view and writes the note's new length, or 0 when the text is null.
 */
package app.client.core.ui.main

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import ru.galrinia.smsactivate.R

/**
 * Keeps the note dialog's length counter equal to the length of the typed note.
 */
class MarkerTextWatcher(private val view: View) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        view.findViewById<TextView>(R.id.size_marker_text).text = (s?.length ?: 0).toString()
    }
}

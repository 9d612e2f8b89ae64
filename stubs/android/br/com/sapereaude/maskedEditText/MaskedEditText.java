// Stand-in for the MaskedEditText widget of the br.com.sapereaude:maskededittext library, which no
// registry here serves: a plain EditText whose raw text is the digits typed, without mask characters.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getRawText() {
        return getText().toString().replaceAll("[^0-9]", "");
    }
}

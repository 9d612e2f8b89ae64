/*
 * Shows one tutorial page in a bottom sheet. setTutorialType stores the topic number in the
 * fragment arguments, and onCreateView reads it back to pick a title and a text from two parallel
 * arrays. Because the number lives in the arguments rather than in a field, the framework can
 * recreate the sheet with the same page. Both arrays must stay in AuthorizationErrorType order.
 */
package p.b.a.b.e.u0.p0;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.galrinia.smsactivate.R;

/**
 * Bottom sheet with the tutorial page of one topic; the page is an AuthorizationErrorType value.
 */
public final class ManualTutorialFragment extends BottomSheetDialogFragment {

    // Indexed by AuthorizationErrorType.value
    private static final int[] TITLES = {
            R.string.tutorial_bad_authorization_title,
            R.string.tutorial_activation_title,
            R.string.tutorial_rent_title,
            R.string.tutorial_ot_service_title,
            R.string.tutorial_forward_title,
            R.string.tutorial_no_number_forward_title
    };
    /**
     * Same order and length as TITLES, so a new topic has to be added to both arrays.
     */
    private static final int[] TEXTS = {
            R.string.tutorial_bad_authorization_text,
            R.string.tutorial_activation_text,
            R.string.tutorial_rent_text,
            R.string.tutorial_ot_service_text,
            R.string.tutorial_forward_text,
            R.string.tutorial_no_number_forward_text
    };

    /**
     * Must be called before the sheet is shown. Returns this for chaining, as in new
     * ManualTutorialFragment().setTutorialType(AuthorizationErrorType.RENT.value).
     */
    public ManualTutorialFragment setTutorialType(int tutorialType) {
        Bundle arguments = new Bundle();
        arguments.putInt("tutorial_type", tutorialType);
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_tutorial, container, false);
        // requireArguments throws if no arguments were set, and a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException in the lookups below.
        int tutorialType = requireArguments().getInt("tutorial_type");
        ((TextView) view.findViewById(R.id.manual_tutorial_title)).setText(TITLES[tutorialType]);
        ((TextView) view.findViewById(R.id.manual_tutorial_text)).setText(TEXTS[tutorialType]);
        return view;
    }
}

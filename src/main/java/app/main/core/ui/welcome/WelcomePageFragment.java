/*
 * A single welcome page whose number survives recreation in its arguments and picks its title and
 * text from two string arrays.
 */
package app.main.core.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.galrinia.smsactivate.R;

/**
 * One welcome page: its title and text by page number.
 */
public class WelcomePageFragment extends Fragment {
    private static final String PAGE = "page";

    /**
     * Puts the page in the arguments, so the fragment can be rebuilt with the same page after a
     * configuration change.
     */
    public static WelcomePageFragment newInstance(int page) {
        WelcomePageFragment fragment = new WelcomePageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PAGE, page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        // requireArguments throws if the fragment was made without newInstance. A page outside
        // either array throws ArrayIndexOutOfBoundsException.
        int page = requireArguments().getInt(PAGE);
        ((TextView) view.findViewById(R.id.welcome_page_title)).setText(getResources().getStringArray(R.array.welcome_titles)[page]);
        ((TextView) view.findViewById(R.id.welcome_page_text)).setText(getResources().getStringArray(R.array.welcome_texts)[page]);
        return view;
    }
}

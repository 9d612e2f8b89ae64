/*
 * Runs a paged welcome screen: a ViewPager with a tab indicator and an Enter button that steps
 * forward through the pages, then leaves for SMSActivateNoAuthActivity. onCreate wires the pager,
 * tabs and icons and stores the activity-scoped view model in a static field. It also copies the
 * view model's loading LiveData into isDataLoaded. Only a click on the last page asks the view
 * model to load data, guarded by isLoadingStarted. A second observer then opens the main screen
 * when loading reports true. openMainAndFinish also saves the "welcomeWindows" flag in default
 * shared preferences before closing.
 */
package ru.galrinia.smsactivate.activity.welcomeWindowsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.main.core.ui.welcome.WelcomeFragmentAdapter;

import ru.galrinia.smsactivate.R;
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity;

public final class WelcomeWindowsActivity extends AppCompatActivity {

    /**
     * isDataLoaded is only ever set to true, by the loading observers, and is never cleared.
     * isLoadingStarted keeps the load request to at most one per activity instance.
     */
    public boolean isDataLoaded, isLoadingStarted;

    /**
     * Static, so it holds whichever view model the most recent onCreate obtained; each recreation
     * of the activity overwrites it.
     */
    public static WelcomeWindowsViewModel sharedViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_windows);

        // Scoped to this activity, so the same view model instance comes back after a
        // configuration change instead of a fresh one.
        WelcomeWindowsViewModel viewModel = new ViewModelProvider(this).get(WelcomeWindowsViewModel.class);
        sharedViewModel = viewModel;



        ((ViewPager) findViewById(R.id.welcomeViewPager)).setAdapter(new WelcomeFragmentAdapter(getSupportFragmentManager()));
        ((ViewPager) findViewById(R.id.welcomeViewPager)).setOffscreenPageLimit(4);
        ((TabLayout) findViewById(R.id.welcomeFragmentTabLayout)).setupWithViewPager((ViewPager) findViewById(R.id.welcomeViewPager));
        // Marks the view of the tab selected at start as selected, so the indicator shows the
        // current page before any tab change happens.
        TabLayout.Tab tab = ((TabLayout) findViewById(R.id.welcomeFragmentTabLayout)).getTabAt(((TabLayout) findViewById(R.id.welcomeFragmentTabLayout)).getSelectedTabPosition());
        View v;
        if(tab==null){
            v = null;
        } else {
            v = tab.view;
        }
        if(v!=null)
            v.setSelected(true);
        int tabCount = ((TabLayout) findViewById(R.id.welcomeFragmentTabLayout)).getTabCount();
        if (tabCount > 0) {
            int tabIndex = 0;
            // Gives every non-null tab the circle_selector icon and skips null tabs. With 4 tabs
            // it visits indexes 0 to 3; the inner break only repeats the loop's own exit test.
            do {
                int i = tabIndex;
                tabIndex++;
                TabLayout.Tab tabAt = ((TabLayout) findViewById(R.id.welcomeFragmentTabLayout)).getTabAt(i);
                if (tabAt == null) {
                    if (tabIndex >= tabCount) {
                        break;
                    }
                } else {
                    tabAt.setIcon(R.drawable.circle_selector);
                }
            } while (tabIndex < tabCount);
        }

        // Only true values are copied, so a later false emission cannot undo a finished load.
        sharedViewModel.getLiveDataLoading().observe(this, show -> {
            if( show){
                isDataLoaded = show;
            }
        });
        ((Button) findViewById(R.id.welcomeButtonEnter)).setOnClickListener(view -> {

            // On pages 0 to 2, select() is called on the tab one index ahead. If that tab is null, the
            // click does nothing.
            int index = ((TabLayout)findViewById(R.id.welcomeFragmentTabLayout)).getSelectedTabPosition();
            TabLayout.Tab nextTab;
            switch (index){
                case 0:
                    nextTab = ((TabLayout)findViewById(R.id.welcomeFragmentTabLayout)).getTabAt(1);
                    if(nextTab==null){
                        return;
                    }
                    nextTab.select();
                    return;
                case 1:
                    nextTab = ((TabLayout)findViewById(R.id.welcomeFragmentTabLayout)).getTabAt(2);
                    if(nextTab==null){
                        return;
                    }
                    nextTab.select();
                    return;
                case 2:
                    nextTab = ((TabLayout)findViewById(R.id.welcomeFragmentTabLayout)).getTabAt(3);
                    if(nextTab==null){
                        return;
                    }
                    nextTab.select();
                    return;
                case 3:
                    // Last page: open the main screen once services and countries are loaded
                    if(isDataLoaded){
                        openMainAndFinish();
                    } else {
                        // Further clicks while loading is in progress fall through here and do
                        // nothing, because the flag is already set.
                        if (!isLoadingStarted) {
                            isLoadingStarted = true;
                            ((ProgressBar) findViewById(R.id.progressBar_welcome_windows)).setVisibility(View.VISIBLE);
                            sharedViewModel.getAllServicesAndCountries(getApplication());

                            // LiveData hands a newly added observer its latest value, so if
                            // loading already reported true, this fires at once and still leaves
                            // the screen.
                            sharedViewModel.getLiveDataLoading().observe(this,show -> {
                                if( show){
                                    ((ProgressBar) findViewById(R.id.progressBar_welcome_windows)).setVisibility(View.INVISIBLE);
                                    openMainAndFinish();
                                }
                            });

                        }
                    }
            }
        });
    }


    /**
     * Starts the next screen, then writes the welcome flag with apply(), which saves
     * asynchronously, then finishes this activity so Back does not return to it.
     */
    public final void openMainAndFinish(){
        Intent intent = new Intent(this, SMSActivateNoAuthActivity.class);
        ContextCompat.startActivity(this,intent,null);
        PreferenceManager.getDefaultSharedPreferences( this)
                .edit().putBoolean("welcomeWindows", true).apply();
        finish();
    }

}

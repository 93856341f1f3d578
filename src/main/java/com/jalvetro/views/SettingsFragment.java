/*
 * Shows the app's preference screen, defined in XML, and fills in the app and data version
 * summaries each time the fragment starts. Tapping clear_search asks for confirmation in a dialog
 * and then clears the recent search suggestions. onCreate looks up the preferences by key. onStart
 * reads the package info and the park record, opening and closing a content source just for that.
 * Menu selections are passed on to the host activity.
 */
package com.jalvetro.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.view.MenuItem;

import com.jalvetro.biscayne.RecentSearchSuggestionsProvider;
import com.jalvetro.models.ContentDataSource;
import com.jalvetro.models.Park;
import com.flurry.android.FlurryAgent;
import com.jalvetro.biscayne.R;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Null if the XML has no "version" key; onStart checks for this.
     */
    private Preference appVersionPreference;
    private Preference dataVersionPreference;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();

        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be loaded before any findPreference lookup below.
        addPreferencesFromResource(R.xml.preferences);

        final PreferenceScreen screen = getPreferenceScreen();
        appVersionPreference = screen.findPreference("version");
        dataVersionPreference = screen.findPreference("data");

        Preference clearSearchPreference = screen.findPreference("clear_search");
        // Skipped when the XML has no clear_search preference.
        if (clearSearchPreference != null) {
            // Clear search on preference click
            clearSearchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Show an alert dialog asking for confirmation
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
                    builder.setTitle(R.string.text_dialog_clear_search_title);
                    builder.setMessage(R.string.text_dialog_clear_search_message);
                    builder.setPositiveButton(R.string.text_button_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clear the recent search suggestion history
                            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), RecentSearchSuggestionsProvider.AUTHORITY, 1);
                            suggestions.clearHistory();
                        }
                    });
                    builder.setNegativeButton(R.string.text_button_cancel, null);
                    builder.show();

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        // Lets onOptionsItemSelected below receive menu selections.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();

        if (appVersionPreference != null) {
            try {
                // Flag 0 asks for no extra package details. A versionName of 2.1 is shown as
                // "v2.1".
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVersionPreference.setSummary("v" + pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the summary shows the unknown text instead.
                appVersionPreference.setSummary(getString(R.string.text_unknown));
            }
        }

        if (dataVersionPreference != null) {
            // This source is opened and closed within this block, so nothing stays open between
            // starts.
            ContentDataSource dataSource = new ContentDataSource(getActivity());
            dataSource.open();

            Park park = dataSource.getPark();
            if (park != null) {
                dataVersionPreference.setSummary(park.getDbVersion());
            } else {
                dataVersionPreference.setSummary(getString(R.string.text_unknown));
            }

            dataSource.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling, such as the up button, is left to the host activity.
        return getActivity().onOptionsItemSelected(item);
    }
}

/*
 * Lets the user pick which news sources they follow, with one switch per source grouped under four
 * country tabs, and keeps the chosen set in settings and on the current user. onCreate loads the
 * saved set and the four country arrays from resources, merges the arrays into a sorted
 * allSources, fills the set from the locale's recommended array on first launch, and then saves it
 * without any names missing from allSources. onCreateView builds a switch for each source in its
 * country's container, adds tabs whose tags pick the visible container, and shows the summed
 * hourly average. Each switch toggle edits mySources in place, saves it and refreshes that count.
 * onCreate must run before onCreateView, because building the switches reads allSources and
 * mySources.
 */
package com.calrodex.pepnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.AppStyle;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.User;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SourcesFragment extends Fragment implements CompoundButton.OnCheckedChangeListener
{

    public static final String TAG = SourcesFragment.class.getSimpleName();

    /**
     * Names of the selected sources, shared by every switch callback; saveMySources replaces it
     * with a new set, so a reference taken earlier through getMySources stops following later
     * changes.
     */
    public Set<String> mySources;

    /**
     * Union of the four country lists, sorted alphabetically; it is both the whitelist
     * saveMySources filters against and the order in which onCreateView builds switches.
     */
    public List<String> allSources;
    /**
     * Fixed-size lists wrapping the resource arrays; besides feeding allSources, they decide which
     * country container a source's switch is placed in.
     */
    public List<String> baSources;
    public List<String> meSources;
    public List<String> hrSources;
    public List<String> rsSources;

    /**
     * Holds four tabs whose tags are the codes "ba", "me", "hr" and "rs", added in that order, so
     * their indexes 0 to 3 match those used by showCountrySwitches.
     */
    public TabLayout tabLayout;

    /**
     * Containers for the switches of each country; at most one is visible at a time.
     */
    public LinearLayout baSwitchLayout;
    public LinearLayout meSwitchLayout;
    public LinearLayout hrSwitchLayout;
    public LinearLayout rsSwitchLayout;

    public TextView averageNewsPerHourText;

    /**
     * The argument bundle is empty and nothing in this class reads it.
     */
    public static SourcesFragment newInstance()
    {
        SourcesFragment fragment = new SourcesFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sums the hourly average of each selected source, so two sources averaging 3 and 5 show "8"
     * and an empty selection shows "0". It writes to a view, so it can only run after
     * onCreateView.
     */
    public final void updateAverageNewsPerHour()
    {
        int hourlyAverage = 0;
        for (String source : mySources) {
            hourlyAverage += Utils.getSourceHourlyAverage(source);
        }
        averageNewsPerHourText.setText(String.valueOf(hourlyAverage));
    }

    /**
     * Shows only the container of the given country and selects its tab; any code other than the
     * four known ones falls back to the first, "ba", just like "ba" itself. Selecting a tab also
     * reaches the tab listener, which calls back here with the same code and re-applies the same
     * visibility.
     */
    public final void showCountrySwitches(String localeCode)
    {
        switch (localeCode) {
            case "ba":
                baSwitchLayout.setVisibility(View.VISIBLE);
                meSwitchLayout.setVisibility(View.GONE);
                hrSwitchLayout.setVisibility(View.GONE);
                rsSwitchLayout.setVisibility(View.GONE);

                tabLayout.getTabAt(0).select();
                break;
            case "me":
                baSwitchLayout.setVisibility(View.GONE);
                meSwitchLayout.setVisibility(View.VISIBLE);
                hrSwitchLayout.setVisibility(View.GONE);
                rsSwitchLayout.setVisibility(View.GONE);

                tabLayout.getTabAt(1).select();
                break;
            case "hr":
                baSwitchLayout.setVisibility(View.GONE);
                meSwitchLayout.setVisibility(View.GONE);
                hrSwitchLayout.setVisibility(View.VISIBLE);
                rsSwitchLayout.setVisibility(View.GONE);

                tabLayout.getTabAt(2).select();
                break;
            case "rs":
                baSwitchLayout.setVisibility(View.GONE);
                meSwitchLayout.setVisibility(View.GONE);
                hrSwitchLayout.setVisibility(View.GONE);
                rsSwitchLayout.setVisibility(View.VISIBLE);

                tabLayout.getTabAt(3).select();
                break;
            default:
                baSwitchLayout.setVisibility(View.VISIBLE);
                meSwitchLayout.setVisibility(View.GONE);
                hrSwitchLayout.setVisibility(View.GONE);
                rsSwitchLayout.setVisibility(View.GONE);

                tabLayout.getTabAt(0).select();
                break;
        }
    }

    /**
     * Keeps only names found in allSources, for example a stored {"a", "x"} where "x" is in no
     * country array is saved as {"a"}, then writes the result to settings. Because it builds a new
     * set rather than removing from the old one, it never modifies a set while iterating it.
     */
    public final void saveMySources()
    {
        // Filter invalid sources from My sources
        Set<String> validMySources = new HashSet<>();
        for (String source : mySources) {
            if(allSources.contains(source)) validMySources.add(source);
        }
        mySources = validMySources;

        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        settingsManager.updateMySources(mySources);
    }

    public Set<String> getMySources()
    {
        return mySources;
    }

    /**
     * Runs after onCreate has already loaded and saved the set; the in-memory mySources is not
     * re-read here, so it keeps what onCreate left.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Cleanup possible not supported sources from the device
        SettingsManager.getInstance(requireActivity()).cleanMySources();
    }

    /**
     * Each switch's tag holds its source name, set when the switch was built. Adding to or
     * removing from a set ignores duplicates and missing names, so repeated events are harmless.
     * RESULT_OK lets the hosting activity's caller know the selection changed; the new set then
     * goes to settings and to the current user before the count is refreshed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked) {
            mySources.add(buttonView.getTag().toString());
        } else {
            mySources.remove(buttonView.getTag().toString());
        }
        getActivity().setResult(Activity.RESULT_OK);

        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        settingsManager.updateMySources(mySources);

        User user = User.getCurrentUser(getActivity());
        user.setUserSources(mySources);

        updateAverageNewsPerHour();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        // The stored set is read first and then edited in place below, both by clear on first
        // launch and by later toggles.
        mySources = settingsManager.getMySources();

        baSources = Arrays.asList(getActivity().getResources().getStringArray(R.array.ba_sources_array));
        meSources = Arrays.asList(getActivity().getResources().getStringArray(R.array.me_sources_array));
        hrSources = Arrays.asList(getActivity().getResources().getStringArray(R.array.hr_sources_array));
        rsSources = Arrays.asList(getActivity().getResources().getStringArray(R.array.rs_sources_array));

        allSources = new ArrayList<>();
        allSources.addAll(baSources);
        allSources.addAll(meSources);
        allSources.addAll(hrSources);
        allSources.addAll(rsSources);

        // Sorting here makes the switches alphabetical within every country container, since
        // onCreateView places them by walking this list.
        Collections.sort(allSources);

        // Add sources for the first time launch
        if (settingsManager.isFirstTimeLaunch()) {
            // Clearing first makes the recommended list replace, not extend, whatever was stored.
            mySources.clear();
            String userLocale = settingsManager.getUserLocale();
            // A locale outside the four cases adds nothing, leaving the first-launch selection
            // empty and the count at "0".
            switch (userLocale) {
                case "ba":
                    mySources.addAll(
                            Arrays.asList(getActivity().getResources().getStringArray(R.array.ba_recommended_sources_array))
                    );
                    break;
                case "me":
                    mySources.addAll(
                            Arrays.asList(getActivity().getResources().getStringArray(R.array.me_recommended_sources_array))
                    );
                    break;
                case "hr":
                    mySources.addAll(
                            Arrays.asList(getActivity().getResources().getStringArray(R.array.hr_recommended_sources_array))
                    );
                    break;
                case "rs":
                    mySources.addAll(
                            Arrays.asList(getActivity().getResources().getStringArray(R.array.rs_recommended_sources_array))
                    );
                    break;
            }
        }
        // Saving runs on every creation, not only on first launch, so names removed from the
        // resource arrays are dropped each time.
        saveMySources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is returned to the fragment framework, which attaches it to the
        // container.
        View mainView = inflater.inflate(R.layout.fragment_sources, container, false);

        // Setup text views
        averageNewsPerHourText = mainView.findViewById(R.id.average_news_per_hour);
        averageNewsPerHourText.setTypeface(
                Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold")
        );

        TextView title = mainView.findViewById(R.id.sources_fragment_title);
        TextView description = mainView.findViewById(R.id.sources_fragment_description);
        TextView averageNewsPerHourTitle = mainView.findViewById(R.id.average_news_per_hour_text);

        // Setup switches container
        baSwitchLayout = mainView.findViewById(R.id.sources_fragment_ba_switch_layout);
        meSwitchLayout = mainView.findViewById(R.id.sources_fragment_me_switch_layout);
        hrSwitchLayout = mainView.findViewById(R.id.sources_fragment_hr_switch_layout);
        rsSwitchLayout = mainView.findViewById(R.id.sources_fragment_rs_switch_layout);

        title.setTypeface(Utils.getTypeface(getActivity(), "typeface_headliner45"));
        description.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        averageNewsPerHourTitle.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // The containers are emptied before filling so that they end up holding only the generated
        // switch rows and separators.
        baSwitchLayout.removeAllViews();
        meSwitchLayout.removeAllViews();
        hrSwitchLayout.removeAllViews();
        rsSwitchLayout.removeAllViews();

        for (String source : allSources) {
            // One row is inflated for every entry of allSources; a name listed under two countries
            // therefore yields two rows.
            LinearLayout switchLayout = (LinearLayout) inflater.inflate(R.layout.switch_compat_layout, null);

            ImageView favicon = switchLayout.findViewById(R.id.switch_favicon);
            Utils.loadImageResource(Utils.getSourceFavicon(source), favicon);
            favicon.setVisibility(View.VISIBLE);

            SwitchCompat switchCompat = switchLayout.findViewById(R.id.switch_text);

            switchCompat.setTag(source);

            switchCompat.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
            switchCompat.setText(Utils.getDisplaySource(source));
            switchCompat.setTextSize(18);
            // The checked state is set before the listener is attached, so building the list does
            // not trigger onCheckedChanged and resave settings. Every switch has the layout's one
            // id, so none of them saves its state: restored after a recreation, they would all
            // take the last one's.
            switchCompat.setChecked(mySources.contains(source));
            switchCompat.setSaveEnabled(false);
            switchCompat.setOnCheckedChangeListener(this);

            // A one-dp line placed under each switch row to divide the list.
            View separator = new View(getActivity());
            separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppStyle.dpToPx(1)));

            switchCompat.setPadding(0, AppStyle.dpToPx(10), 0, AppStyle.dpToPx(10));

            // The first country list containing the source wins, in ba, me, hr, rs order; a source
            // in none of them gets no row, though its name is always in allSources.
            if (baSources.contains(source)) {
                baSwitchLayout.addView(switchLayout);
                baSwitchLayout.addView(separator);
            } else if (meSources.contains(source)) {
                meSwitchLayout.addView(switchLayout);
                meSwitchLayout.addView(separator);
            } else if (hrSources.contains(source)) {
                hrSwitchLayout.addView(switchLayout);
                hrSwitchLayout.addView(separator);
            } else if (rsSources.contains(source)) {
                rsSwitchLayout.addView(switchLayout);
                rsSwitchLayout.addView(separator);
            }
        }

        // Setup tab layout
        tabLayout = mainView.findViewById(R.id.sources_tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        TabLayout.Tab baTab = tabLayout.newTab().setTag("ba");
        TextView baTabView = (TextView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tab_country_sources, null);
        baTabView.setText(R.string.bosnian_sources_title);
        baTabView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        baTabView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locale_ba, 0, 0);
        baTab.setCustomView(baTabView);

        TabLayout.Tab meTab = tabLayout.newTab().setTag("me");
        TextView meTabView = (TextView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tab_country_sources, null);
        meTabView.setText(R.string.montenegro_sources_title);
        meTabView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        meTabView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locale_me, 0, 0);
        meTab.setCustomView(meTabView);

        TabLayout.Tab hrTab = tabLayout.newTab().setTag("hr");
        TextView hrTabView = (TextView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tab_country_sources, null);
        hrTabView.setText(R.string.croatian_sources_title);
        hrTabView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        hrTabView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locale_hr, 0, 0);
        hrTab.setCustomView(hrTabView);

        TabLayout.Tab rsTab = tabLayout.newTab().setTag("rs");
        TextView rsTabView = (TextView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.tab_country_sources, null);
        rsTabView.setText(R.string.serbian_sources_title);
        rsTabView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        rsTabView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.locale_rs, 0, 0);
        rsTab.setCustomView(rsTabView);

        // This add order fixes the tab indexes that showCountrySwitches selects by number.
        tabLayout.addTab(baTab);
        tabLayout.addTab(meTab);
        tabLayout.addTab(hrTab);
        tabLayout.addTab(rsTab);

        // Only selection matters: each tab's tag is passed on to show that country's switches,
        // while unselect and reselect do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                String tabLocaleCode = tab.getTag().toString();
                showCountrySwitches(tabLocaleCode);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // The country opened first follows the user's locale, with "ba" as the fallback for any
        // other value.
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());
        showCountrySwitches(settingsManager.getUserLocale());

        // Show the average news per hour for the user selected sources
        updateAverageNewsPerHour();

        return mainView;
    }
}

/*
 * Shows four flag images as a language picker and applies the tapped one as the app locale.
 * onCreateView tags each flag with a locale code, dims all of them and brightens the one matching
 * the saved locale. A tap passes the flag's tag through onLocaleSelected to applyLocale.
 * applyLocale saves the code in SettingsManager and on the current User, updates the flag
 * highlighting, then leaves the screen by a route that depends on whether the host is
 * SettingsActivity.
 */
package com.calrodex.pepnews.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.IntroActivity;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.activities.SettingsActivity;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.User;

public class LanguageFragment extends Fragment {
    public static final String TAG = LanguageFragment.class.getSimpleName();
    /**
     * Filled in onCreateView. applyLocale loops over it, so a locale can only be applied once the
     * view exists, which holds for the flag taps that call it.
     */
    public ImageView[] flagViews;
    /**
     * Parallel to flagViews: entry i is the tag given to flag i.
     */
    public String[] localeCodes;

    public LanguageFragment() {
        // Required empty public constructor
    }

    /**
     * Static entry point used by the flag click listeners; it only forwards to applyLocale on the
     * given fragment.
     */
    public static void onLocaleSelected(LanguageFragment fragment, String locale) {

        fragment.applyLocale(locale);
    }

    public static LanguageFragment newInstance() {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public final void applyLocale(String locale) {
        SettingsManager settingsManager = SettingsManager.getInstance(getActivity());

        // Re-picking the locale that is already saved while inside settings just goes back,
        // skipping the save, the highlight update and the restart.
        if (getActivity() instanceof SettingsActivity && settingsManager.getUserLocale().equals(locale)) {
            getActivity().onBackPressed();
            return;
        }

        // The code is stored in both places before any new activity starts, so the next screen
        // reads the new value.
        settingsManager.setUserLocale(locale);
        User.getCurrentUser(getActivity()).setLocale(locale);

        // Only the flag whose tag equals the chosen code stays fully opaque; choosing "me" gives
        // flagViews[1] alpha 1 and the other three 0.2.
        for (ImageView flag : flagViews) {
            flag.setAlpha(flag.getTag().toString().equals(locale) ? 1f : 0.2f);
        }

        if (getActivity() instanceof SettingsActivity) {
            // Clearing the task removes every existing activity, so no activity created before the
            // change stays on the back stack behind MainActivity3.
            startActivity(new Intent(getActivity(), MainActivity3.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        } else {
            // Outside settings the flow continues to IntroActivity and the host activity is
            // finished, so Back does not return to the picker.
            startActivity(new Intent(getActivity(), IntroActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.language_fragment_title);
        title.setTypeface(Utils.getTypeface(getActivity(), "typeface_headliner45"));

        title = (TextView) rootView.findViewById(R.id.language_title);
        title.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // The order here must match localeCodes below, since the loop pairs the two arrays by
        // index.
        flagViews = new ImageView[4];
        flagViews[0] = (ImageView) rootView.findViewById(R.id.language_bosnian);
        flagViews[1] = (ImageView) rootView.findViewById(R.id.language_montenegro);
        flagViews[2] = (ImageView) rootView.findViewById(R.id.language_croatian);
        flagViews[3] = (ImageView) rootView.findViewById(R.id.language_serbian);
        localeCodes = new String[]{"ba", "me", "hr", "rs"};

        for (int i = 0; i < flagViews.length; i++) {
            flagViews[i].setTag(localeCodes[i]);
            flagViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLocaleSelected(LanguageFragment.this, v.getTag().toString());
                }
            });
            flagViews[i].setAlpha(0.2f);

        }

        // findViewWithTag compares tags with equals, so a saved code of "hr" finds flagViews[2]; a
        // saved code matching no flag leaves all four dimmed.
        View selectedFlag = rootView.findViewWithTag(SettingsManager.getInstance(getActivity()).getUserLocale());
        if (selectedFlag != null) {
            selectedFlag.setAlpha(1f);
        }

        return rootView;
    }


}

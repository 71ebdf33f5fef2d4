/*
 * Builds the intro screen: three titles, a logo and the app's current version, each text view with
 * a font from Utils. The logo depends on the saved theme, and the version text comes from AppInfo.
 * newInstance attaches an empty argument bundle, and onCreate adds nothing beyond the default.
 */
package com.calrodex.pepnews.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;

public class IntroFragment extends Fragment {

    public static final String TAG = IntroFragment.class.getSimpleName();

    public TextView topTitle, middleTitle, bottomTitle, versionView;

    public ImageView middleImage;

    public static IntroFragment newInstance() {

        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro, container, false);

        // layout components
        topTitle = view.findViewById(R.id.intro_title_top);
        middleTitle = view.findViewById(R.id.intro_title_middle);
        bottomTitle = view.findViewById(R.id.intro_title_bottom);
        versionView = view.findViewById(R.id.intro_version);
        middleImage = view.findViewById(R.id.intro_image_middle);

        // font styles
        topTitle.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        middleTitle.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        bottomTitle.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        versionView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // logo_light is used only when the theme setting equals light_theme; any other value,
        // including dark_theme, gets logo_dark.
        Utils.loadImageResource(SettingsManager.getInstance(getActivity()).getTheme().equals("light_theme") ? R.drawable.logo_light : R.drawable.logo_dark, middleImage);

        // Shows the current version as AppInfo reports it for this context.
        versionView.setText(AppInfo.getCurrentVersion(getActivity()));

        return view;
    }
}

/*
 * Shows a non-cancelable info dialog whose icon, title, message and two button labels depend on a
 * type string: update info, update available, too many sources, or about us. newInstance stores
 * the type, plus two version strings for the update-available case, in the arguments. onCreate
 * reads them back, and onCreateView binds the views and calls updateContent to fill them. Clicks
 * are routed by type: the edit button may open the source settings screen for a result, or record
 * that the app was rated and open the store page. The OK button opens the store page only for
 * update available, and both buttons close the dialog.
 */
package com.calrodex.pepnews.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.SettingsActivity;
import com.calrodex.pepnews.helpers.AppInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class InfoFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Argument key for the dialog type, matched against the four type constants below.
     */
    public static final String TYPE = "category_type";

    public static final String UPDATE_INFO = "update_info";

    public static final String UPDATE_AVAILABLE = "update_available";

    public static final String TOO_MANY_SOURCES_WARNING = "too_many_sources_warning";

    public static final String ABOUT_US = "about_us";

    /**
     * Version keys written only by the three-argument newInstance; onCreate reads them for every
     * type, so they are null otherwise.
     */
    public static final String CURRENT_VERSION = "current_version";

    public static final String LATEST_VERSION = "latest_version";

    public static final String MANUAL_CHECK = "manual_check";

    public static final String TAG = InfoFragment.class.getSimpleName();

    public TextView titleView, messageView;

    public AppCompatButton okButton;

    public AppCompatButton editButton;

    @SuppressWarnings("unused")
    public LinearLayout checkboxLayout;

    public CheckBox checkbox;

    public ImageView iconView;

    public String currentVersion, latestVersion;

    public String categoryType;

    public static InfoFragment newInstance(String type) {
        Bundle args = new Bundle();
        InfoFragment fragment = new InfoFragment();
        args.putString(TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used for UPDATE_AVAILABLE, whose message is built from both version strings.
     */
    public static InfoFragment newInstance(String type, String currentVersion, String latestVersion) {
        Bundle args = new Bundle();
        InfoFragment fragment = new InfoFragment();
        args.putString(TYPE, type);
        args.putString(CURRENT_VERSION, currentVersion);
        args.putString(LATEST_VERSION, latestVersion);
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    public final void updateContent() {
        if (categoryType != null) {
            switch (categoryType) {
                case UPDATE_INFO:
                    Utils.loadImageResource(R.drawable.ic_version, iconView);

                    // The current version is formatted into the title resource.
                    titleView.setText(String.format(getString(R.string.title_version_update_info), AppInfo.getCurrentVersion(getActivity())));
                    messageView.setText(Utils.getUpdateInfoMessage(getActivity()));

                    editButton.setText(R.string.navigation_sources_edit);
                    okButton.setText(R.string.label_ok);
                    break;
                case UPDATE_AVAILABLE:
                    Utils.loadImageResource(R.drawable.ic_version, iconView);

                    titleView.setText(R.string.navigation_update);
                    messageView.setText(Utils.getUpdateAvailableMessage(getActivity(), currentVersion, latestVersion));

                    editButton.setText(R.string.label_no_thanks);
                    okButton.setText(R.string.label_ok);
                    break;
                case TOO_MANY_SOURCES_WARNING:
                    Utils.loadImageResource(R.drawable.ic_slow, iconView);

                    titleView.setText(R.string.title_too_many_sources_warning);
                    messageView.setText(Utils.getTooManySourcesMessage(getActivity()));

                    editButton.setText(R.string.menu_settings);
                    okButton.setText(R.string.label_later);
                    break;
                case ABOUT_US:
                    Utils.loadImageResource(R.drawable.ic_about_us, iconView);

                    titleView.setText(R.string.settings_about_us_title);
                    messageView.setText(Utils.getAboutUsMessage(getActivity()));

                    editButton.setText(R.string.navigation_rate_app);
                    okButton.setText(R.string.label_ok);
                    break;
            }
        } else {
            dismiss();
        }
    }

    public final void openMarketPage() {
        try {
            // The market URI needs an app that handles it; otherwise startActivity throws, and the
            // catch shows a toast and reports to Crashlytics.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.calrodex.pepnews")));
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.message_loading_error, Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
       if (categoryType != null) {
           switch (categoryType) {
               case UPDATE_INFO:
               case UPDATE_AVAILABLE:
                   break;
           }
       }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.category_info_edit_btn:

                // Started from the host activity, so the result comes back to its onActivityResult
                // under CHANGE_SETTINGS_REQUEST_CODE. For UPDATE_AVAILABLE this button reads "no
                // thanks" and only closes the dialog.
                if (UPDATE_INFO.equals(categoryType)) getActivity().startActivityForResult( new Intent(getActivity(), SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_SOURCES), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                else if (UPDATE_AVAILABLE.equals(categoryType)) ;
                else if (TOO_MANY_SOURCES_WARNING.equals(categoryType)) getActivity().startActivityForResult( new Intent(getActivity(), SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_SOURCES), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                else if (ABOUT_US.equals(categoryType)) {
                    // Recorded before the store opens, so the flag is set even when opening the
                    // page fails.
                    SettingsManager.getInstance(getActivity()).setUserRatedApp(true);
                    openMarketPage();
                }

                dismiss();
                break;
            case R.id.category_info_ok_btn:

                // Update-available is the only type where OK opens the store page; the others just
                // close.
                if (UPDATE_AVAILABLE.equals(categoryType)) openMarketPage();

                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            categoryType = args.getString(TYPE);
            currentVersion = args.getString(CURRENT_VERSION);
            latestVersion = args.getString(LATEST_VERSION);
        }

        // The back key and outside taps do not close the dialog, so only the two buttons dismiss
        // it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the content
        final View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // Must be requested before the dialog receives its content view, which happens after this
        // method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // layout components
        iconView = rootView.findViewById(R.id.category_info_icon);
        titleView = rootView.findViewById(R.id.category_info_title);
        messageView = rootView.findViewById(R.id.category_info_message);
        editButton = rootView.findViewById(R.id.category_info_edit_btn);
        okButton = rootView.findViewById(R.id.category_info_ok_btn);
        checkboxLayout = rootView.findViewById(R.id.category_info_checkbox_layout);
        checkbox = rootView.findViewById(R.id.category_info_checkbox);

        // font styles
        titleView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        messageView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        editButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        okButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        checkbox.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // events
        editButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(this);

        // Called last, once every view it writes to is bound.
        updateContent();

        return rootView;
    }
}

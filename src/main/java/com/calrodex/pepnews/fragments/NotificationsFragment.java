/*
 * Lets the user pick one of four notification modes and keeps a Firebase Cloud Messaging topic
 * subscription in step with the choice. onCreateView styles the texts, checks the radio button
 * matching the mode saved in SettingsManager, and only then attaches the change listener. Each
 * later change both updates the subscription to the news_digest_notifications topic and saves the
 * matching Constants value. The saved value is what the next opening of this screen restores.
 */
package com.calrodex.pepnews.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationsFragment extends Fragment {
    public static final String TAG = NotificationsFragment.class.getSimpleName();
    /**
     * Views bound in onCreateView; they stay null until then.
     */
    public RadioGroup radioGroup;
    public RadioButton offButton;
    public RadioButton allButton;
    public RadioButton myCategoriesButton;
    public RadioButton byAdminButton;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.notifications_fragment_title);
        TextView description = (TextView) rootView.findViewById(R.id.notifications_fragment_description);

        title.setTypeface(Utils.getTypeface(getActivity(), "typeface_headliner45"));
        description.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        radioGroup = (RadioGroup) rootView.findViewById(R.id.settings_notifications_radio_group);
        offButton = (RadioButton) rootView.findViewById(R.id.settings_notifications_radio_off);
        allButton = (RadioButton) rootView.findViewById(R.id.settings_notifications_radio_all);
        myCategoriesButton = (RadioButton) rootView.findViewById(R.id.settings_notifications_radio_my_categories);
        byAdminButton = (RadioButton) rootView.findViewById(R.id.settings_notifications_radio_by_admin);

        offButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        allButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        myCategoriesButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        byAdminButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // Restores the saved mode; a value matching none of the four constants leaves every button
        // unchecked.
        int notificationSetting = SettingsManager.getInstance(getActivity()).getNotificationsSettings();
        switch (notificationSetting) {
            case Constants.NOTIFICATIONS_OFF:
                offButton.setChecked(true);
                break;
            case Constants.NOTIFICATIONS_ALL:
                allButton.setChecked(true);
                break;
            case Constants.NOTIFICATIONS_SELECTIVE:
                myCategoriesButton.setChecked(true);
                break;
            case Constants.NOTIFICATIONS_FORCE:
                byAdminButton.setChecked(true);
                break;
        }

        // Attached after the restore above so that setting the initial check does not fire this
        // listener and resubscribe or rewrite the saved mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // checkedId is the id of the newly checked button; the cases cover the four
                // buttons bound above.
                switch (checkedId) {
                    case R.id.settings_notifications_radio_off:
                        // Turning notifications off both leaves the topic and saves
                        // NOTIFICATIONS_OFF, so the saved state and the subscription agree.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("news_digest_notifications");
                        SettingsManager.getInstance(getActivity()).setNotificationsSettings(Constants.NOTIFICATIONS_OFF);
                        break;
                    // All, my categories and by admin each subscribe to the same topic and differ
                    // here only in the Constants value saved.
                    case R.id.settings_notifications_radio_all:
                        // subscribeToTopic returns a task that is not awaited, so the mode is
                        // saved at once whatever the outcome of the subscription.
                        FirebaseMessaging.getInstance().subscribeToTopic("news_digest_notifications");
                        SettingsManager.getInstance(getActivity()).setNotificationsSettings(Constants.NOTIFICATIONS_ALL);
                        break;
                    case R.id.settings_notifications_radio_my_categories:
                        FirebaseMessaging.getInstance().subscribeToTopic("news_digest_notifications");
                        SettingsManager.getInstance(getActivity()).setNotificationsSettings(Constants.NOTIFICATIONS_SELECTIVE);
                        break;
                    case R.id.settings_notifications_radio_by_admin:
                        FirebaseMessaging.getInstance().subscribeToTopic("news_digest_notifications");
                        SettingsManager.getInstance(getActivity()).setNotificationsSettings(Constants.NOTIFICATIONS_FORCE);
                        break;
                }
            }
        });

        return rootView;
    }


}

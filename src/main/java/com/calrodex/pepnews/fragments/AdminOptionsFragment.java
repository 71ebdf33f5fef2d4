/*
 * Shows an admin a news item's stored fields and lets them change its recommended flag, send a
 * notification for it, or flip its valid flag. newInstance parcels the News into the arguments,
 * and onCreate reads it back and copies its recommended value into a pending field. onCreateView
 * fills the views from that state before attaching listeners. Checkbox changes update the pending
 * value and which boxes are enabled. OK runs confirm, which writes at most one change through the
 * News model and closes; the action button asks before toggling validity. Every write calls
 * resetNewsTextData on the News before its setters run.
 */
package com.calrodex.pepnews.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.MainActivity3;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;

public class AdminOptionsFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Argument key under which newInstance stores the parcelled News and onCreate reads it back.
     */
    public static final String NEWS = "news";

    public static final String TAG = InfoFragment.class.getSimpleName();

    public TextView titleView, messageView;

    public AppCompatButton okButton;

    public AppCompatButton actionButton;

    public ImageView iconView;

    public CheckBox recommendCheckBox, notificationCheckBox, forceNotificationCheckBox;

    /**
     * The single News object that all three actions mutate before pushing it out with edit or
     * notification.
     */
    @SuppressWarnings("ConstantConditions")
    public News news;

    /**
     * Pending recommend choice, seeded from the news in onCreate and overwritten by the first
     * checkbox's listener; confirm treats null as nothing to save.
     */
    public Boolean recommended;

    public static AdminOptionsFragment newInstance(News news) {
        AdminOptionsFragment fragment = new AdminOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEWS, news);
        fragment.setArguments(args);

        return fragment;
    }

    public final void confirm() {
        // Sending a notification takes priority and also marks the news as recommended, so the
        // recommend choice is only saved on its own when no notification is sent. The box shows a
        // notification sent before as checked; that one is not sent again.
        if (notificationCheckBox.isChecked() && !news.isNotificationSent()) sendNotification();
        else if (recommended != null) saveRecommendation();

        dismiss();
    }

    /**
     * Applies the pending choice and saves it through News.edit with the hosting activity.
     */
    public final void saveRecommendation() {
        news.resetNewsTextData();
        news.setRecommended(recommended);
        news.edit(getActivity());
    }

    /**
     * Sets both flags on the local object before asking News.notification to send, passing the
     * third box's state as the force flag.
     */
    public final void sendNotification() {
        news.resetNewsTextData();
        news.setRecommended(true);
        news.setNotificationSent(true);
        news.notification(getActivity(), forceNotificationCheckBox.isChecked());
    }

    /**
     * Asks in a non-cancelable alert whether to flip validity, with the title worded from the
     * current state. Cancel only closes the alert and leaves the options dialog open.
     */
    public final void toggleValidation() {
        if (news != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(news.isValid() ? "Invalidate?" : "Validate?");
            builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    news.resetNewsTextData();
                    news.setValid(!news.isValid());
                    news.edit(getActivity());

                    // Only a MainActivity3 host has a list to drop the item from; other hosts just
                    // get the saved edit.
                    if (getActivity() instanceof MainActivity3) {
                        ((MainActivity3) getActivity()).removeFromList(news);
                    }

                    dismiss();
                }
            });
            builder.setNegativeButton(R.string.label_cancel, null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // checkbox_one is the recommend box and checkbox_two the notification box. Changes to
        // checkbox_three match no case; its state is only read in sendNotification.
        switch (compoundButton.getId()) {
            case R.id.checkbox_one:
                recommended = checked;
                break;
            case R.id.checkbox_two:
                // Sending also recommends, so recommend is forced on and locked. This setChecked
                // re-enters the listener through checkbox_one, so recommended follows. Example:
                // checking notification leaves recommend checked and disabled and enables force;
                // unchecking it re-enables recommend, still checked, and clears and disables
                // force.
                recommendCheckBox.setChecked(checked);
                if (!checked) forceNotificationCheckBox.setChecked(checked);
                recommendCheckBox.setEnabled(!checked);
                forceNotificationCheckBox.setEnabled(checked);
                // Enabled boxes get medium_gray text and disabled ones soft_gray.
                recommendCheckBox.setTextColor(recommendCheckBox.isEnabled() ? ContextCompat.getColor(getActivity(), R.color.medium_gray) : ContextCompat.getColor(getActivity(), R.color.soft_gray));
                forceNotificationCheckBox.setTextColor(forceNotificationCheckBox.isEnabled() ? ContextCompat.getColor(getActivity(), R.color.medium_gray) : ContextCompat.getColor(getActivity(), R.color.soft_gray));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                confirm();
                break;
            case R.id.action_btn:
                toggleValidation();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            news = getArguments().getParcelable(NEWS);
        }

        if (news == null) dismiss();

        recommended = news.isRecommended();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the content
        final View rootView = inflater.inflate(R.layout.fragment_admin_options, container, false);

        // Window features can only be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // layout components
        iconView = rootView.findViewById(R.id.admin_icon);
        titleView = rootView.findViewById(R.id.admin_title);
        messageView = rootView.findViewById(R.id.admin_message);
        okButton = rootView.findViewById(R.id.ok_btn);
        actionButton = rootView.findViewById(R.id.action_btn);
        recommendCheckBox = rootView.findViewById(R.id.checkbox_one);
        notificationCheckBox = rootView.findViewById(R.id.checkbox_two);
        forceNotificationCheckBox = rootView.findViewById(R.id.checkbox_three);

        Utils.loadImageResource(R.drawable.ic_admin, iconView);

        titleView.setText(R.string.admin_options_fragment_title);

        // One field per line; the image falls back to News.DEFAULT_IMAGE.
        String content = String.format("ID: %s\nLINK: %s\nIMAGE: %s\nSEARCH: %s\nVALID: %s\nRECOMMENDED: %s\nNOTIFICATION SENT: %s\nVISITS: %s\n", news.getId(), news.getLink(), news.getImage(News.DEFAULT_IMAGE), news.getSearch(), news.isValid(), news.isRecommended(), news.isNotificationSent(), news.getVisits());

        messageView.setText(content);

        actionButton.setText(news.isValid() ? R.string.admin_option_invalidate_news : R.string.admin_option_validate_news);
        okButton.setText(R.string.label_ok);

        recommendCheckBox.setText(R.string.admin_option_recommend_news);
        // A null pending value shows as unchecked.
        recommendCheckBox.setChecked(recommended != null ? recommended : false);
        // After a notification was sent, recommend and notification are locked. Notification then
        // shows checked but disabled, so the force box below stays disabled as well.
        recommendCheckBox.setEnabled(!news.isNotificationSent());
        recommendCheckBox.setTextColor(recommendCheckBox.isEnabled() ? ContextCompat.getColor(getActivity(), R.color.medium_gray) : ContextCompat.getColor(getActivity(), R.color.soft_gray));

        notificationCheckBox.setText(R.string.admin_option_send_notification);
        notificationCheckBox.setChecked(news.isNotificationSent() != null ? news.isNotificationSent() : false);
        notificationCheckBox.setEnabled(!news.isNotificationSent());
        notificationCheckBox.setTextColor(notificationCheckBox.isEnabled() ? ContextCompat.getColor(getActivity(), R.color.medium_gray) : ContextCompat.getColor(getActivity(), R.color.soft_gray));

        forceNotificationCheckBox.setText(R.string.admin_option_force_notification);
        forceNotificationCheckBox.setEnabled(notificationCheckBox.isChecked() && notificationCheckBox.isEnabled());
        forceNotificationCheckBox.setTextColor(forceNotificationCheckBox.isEnabled() ? ContextCompat.getColor(getActivity(), R.color.medium_gray) : ContextCompat.getColor(getActivity(), R.color.soft_gray));

        // events
        okButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Attached after the initial setChecked calls, so filling the boxes does not run
        // onCheckedChanged.
        recommendCheckBox.setOnCheckedChangeListener(this);
        notificationCheckBox.setOnCheckedChangeListener(this);
        forceNotificationCheckBox.setOnCheckedChangeListener(this);

        return rootView;
    }
}

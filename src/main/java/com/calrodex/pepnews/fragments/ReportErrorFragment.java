/*
 * Dialog that collects either a problem report about one news item or a general contact message,
 * then hands it to the host BaseActivity. newInstance packs the optional News and a message string
 * into the arguments, and onCreate unpacks them. onCreateView picks the dialog's wording by
 * whether news is present: with an article the email field is hidden, without one it is shown.
 * onClick validates and forwards the text on Send and closes the dialog on Cancel.
 */
package com.calrodex.pepnews.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;

public class ReportErrorFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = ReportErrorFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String NEWS_ERROR_REPORT = "news_error_report";
    private static final String MESSAGE_ERROR_REPORT = "message_error_report";
    public News news;
    public String message;

    public TextView titleView;
    public EditText reportText;
    public EditText emailText;

    public AppCompatButton sendButton;
    public AppCompatButton cancelButton;

    /**
     * A null news leaves its key out, so onCreate reads null and the dialog runs in contact mode;
     * a null message is stored as an empty string.
     */
    public static ReportErrorFragment newInstance(News news, @Nullable String message) {
        Bundle args = new Bundle();
        ReportErrorFragment fragment = new ReportErrorFragment();

        if (news != null) {
            args.putParcelable(NEWS_ERROR_REPORT, news);
        }

        if (message == null) {
            message = "";
        }

        args.putString(MESSAGE_ERROR_REPORT, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_error, container, false);

        // The window feature is requested here, before the dialog's content view is set, since it
        // cannot be requested afterwards; the soft keyboard is also asked to show at once.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        titleView = (TextView) rootView.findViewById(R.id.report_title);
        reportText = (EditText) rootView.findViewById(R.id.report_text);
        emailText = (EditText) rootView.findViewById(R.id.email_text);
        sendButton = (AppCompatButton) rootView.findViewById(R.id.report_send);
        cancelButton = (AppCompatButton) rootView.findViewById(R.id.report_cancel);

        // Focus goes to the report field, so typing lands there when the dialog opens.
        reportText.requestFocus();
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        reportText.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        emailText.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));
        sendButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
        cancelButton.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));

        if (news != null) {
            // The article title fills the format placeholder of the string resource.
            titleView.setText(String.format(getString(R.string.message_report_issue_title), news.getTitle()));
            reportText.setHint(getString(R.string.message_report_issue_hint));
            emailText.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.message_contact_us_title));
            reportText.setHint(getString(R.string.message_contact_us_hint));
            emailText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons register this fragment as their listener, so the view id tells them apart.
        switch (v.getId()) {
            case R.id.report_send:
                // A report about an article needs a description of at least 10 characters.
                if (news != null && reportText.getText().toString().length() < 10) {
                    // For example, "bad link" (8 characters) is rejected here and the dialog stays
                    // open; in contact mode news is null, so this check is skipped and even empty
                    // text is sent.
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.message_report_issue_describe_issue), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();

                } else {
                    ((BaseActivity)getActivity()).reportIssue(news, message, reportText.getText().toString(), emailText.getText().toString());
                    // Dismissed only after the text is handed to the host, which must be a
                    // BaseActivity for the cast above to succeed; the email text is passed even in
                    // article mode, where its field is hidden.
                    dismiss();
                }


                break;

            case R.id.report_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onCreateView runs, so news and message are set when the
        // view is built.
        if (getArguments() != null) {
            news = getArguments().getParcelable(NEWS_ERROR_REPORT);
            message = getArguments().getString(MESSAGE_ERROR_REPORT);
        }
    }
}

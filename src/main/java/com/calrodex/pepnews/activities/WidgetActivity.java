/*
 * Configuration screen for one home-screen widget instance, whose id comes from the launching
 * intent's extras. Choices go to SettingsManager as soon as they change. The options spinner
 * position becomes the widget news type, and the auto-update checkbox sets auto update and enables
 * or disables the intervals spinner. Save sends an update broadcast for this widget id to
 * PepWidgetProvider and returns RESULT_OK with that intent; cancel returns RESULT_CANCELED on
 * modern devices. Either button closes the activity.
 */
package com.calrodex.pepnews.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.services.PepWidgetProvider;

public class WidgetActivity extends BaseActivity implements AdapterView.OnItemSelectedListener , View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public AppCompatTextView titleView;
    public AppCompatTextView descriptionView;
    public AppCompatSpinner optionsSpinner;
    public AppCompatCheckBox autoUpdateCheckBox;
    public AppCompatSpinner intervalsSpinner;
    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;
    /**
     * Id of the widget being configured; Bundle.getInt gives 0 if the extra is absent.
     */
    public int appWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);

        //get ID
        appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

        //typefaces
        titleView = findViewById(R.id.widget_title);
        descriptionView = findViewById(R.id.widget_description);
        titleView.setTypeface(Utils.getTypeface(this, "typeface_headliner45"));
        descriptionView.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));

        //optionsSpinner
        optionsSpinner = findViewById(R.id.widget_options_spinner);
        // Entries come from the widget_options array, so a selected position is an index into that
        // array, and that index is what gets stored.
        ArrayAdapter<CharSequence> optionsAdapter = ArrayAdapter.createFromResource(this, R.array.widget_options, R.layout.spinner_item);
        optionsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        optionsSpinner.setAdapter(optionsAdapter);
        optionsSpinner.setOnItemSelectedListener(this);

        //autoUpdateCheckBox
        autoUpdateCheckBox = findViewById(R.id.auto_update);
        autoUpdateCheckBox.setOnCheckedChangeListener(this);

        //intervalsSpinner
        intervalsSpinner = findViewById(R.id.widget_intervals_spinner);
        ArrayAdapter<CharSequence> intervalsAdapter = ArrayAdapter.createFromResource(this, R.array.widget_intervals, R.layout.spinner_item);
        intervalsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        intervalsSpinner.setAdapter(intervalsAdapter);
        // Both spinners report to this activity, and onItemSelected tells them apart by view id.
        intervalsSpinner.setOnItemSelectedListener(this);

        //saveButton
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);

        //cancelButton
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the options spinner is stored here; an intervals selection passes through with no
        // effect. A spinner can also report its initial selection once its adapter is set, which
        // would store position 0 before the user picks anything.
        if (adapterView.getId() == R.id.widget_options_spinner) {
            SettingsManager.getInstance(this).setWidgetNewsType(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                //update widget
                Intent intent = new Intent(this, PepWidgetProvider.class);
                // The provider gets a standard update broadcast that carries both the single id
                // and a one-element id array, the form an update handler reads.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(intent);
                //close with code OK
                setResult(RESULT_OK, intent);
                break;
            case R.id.cancel_btn:
                // On devices that are not modern, no result is set here before the screen closes.
                if (DeviceInfo.isModernVersion()) {
                    //close with code CANCEL
                    setResult(RESULT_CANCELED);
                }
                break;
        }
        // Reached for both buttons and for any other id, so every click routed here closes the
        // screen.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.auto_update:
                SettingsManager.getInstance(this).setWidgetAutoUpdate(isChecked);
                // The intervals spinner is usable only while auto update is checked; nothing here
                // sets its enabled state before the first change, so the layout decides it at
                // start.
                intervalsSpinner.setEnabled(isChecked);
                break;
        }
    }
}

/*
 * Shows an admin dashboard: on creation it fetches an AdminInfo through the Retrofit service, and
 * populateStats then shows each stat beside the value saved at the previous check, saves the new
 * values through SettingsManager, and builds the logger lines, one switch per source and a
 * sortable per-source table. The fetched adminInfo is the state that every later step and click
 * handler reads, and the table's header cells sort its source list in place and redraw the rows.
 * Flipping a source switch asks for confirmation, then either sends the change on a background
 * thread or puts the switch back. Pulling to refresh recreates the screen and fetches again, and a
 * reset option clears all settings and restarts at the intro screen.
 */
package com.calrodex.pepnews.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.AppStyle;
import com.calrodex.pepnews.helpers.Constants;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.AdminInfo;
import com.calrodex.pepnews.models.AdminInfo.SourceInfo;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.services.DataService;
import com.calrodex.pepnews.services.PepService;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance listens to every source switch and every section button, so onCheckedChanged tells
 * switches apart by their tag and onClick tells buttons apart by their view id.
 */
public class AdminActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = AdminActivity.class.getSimpleName();

    public SwipeRefreshLayout swipeRefresh;
    public TextView lastCheckInfo;
    public TextView sourcesInfoButton, sourcesButton, usersButton, loggerButton, resetButton;
    public TextView updateOnText, runningTimeText, runningTimeLastText, totalUsersText, totalUsersLastText, activeTodayText, activeTodayLastText,
            latestUpdateText, latestUpdateLastText, notificationsOnText, notificationsOnLastText,
            totalNewsText, totalNewsLastText, invalidNewsText, invalidNewsLastText, totalVisitsText, totalVisitsLastText;
    public LinearLayout sourcesInfoLayout, sourcesLayout, usersLayout, loggerLayout;
    /**
     * Starts as a default instance so handlers have an object to read before the fetch answers; it
     * is replaced only when a response with a body arrives.
     */
    public AdminInfo adminInfo = new AdminInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The layout's root view is the swipe container itself, so a pull-down anywhere on the
        // screen triggers onRefresh.
        swipeRefresh = findViewById(R.id.activity_admin);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Recreating the activity runs onCreate again, which rebuilds every view and
                // repeats the fetch, so refresh needs no separate reload path.
                recreate();
            }
        });

        lastCheckInfo = findViewById(R.id.admin_last_check_info);
        sourcesInfoButton = findViewById(R.id.admin_sources_info_btn);
        sourcesInfoLayout = findViewById(R.id.admin_sources_info_layout);
        // Each section button shares the activity's onClick, which expands or collapses the layout
        // found just below it.
        sourcesInfoButton.setOnClickListener(this);
        sourcesButton = findViewById(R.id.admin_sources_btn);
        sourcesLayout = findViewById(R.id.admin_sources_layout);
        sourcesButton.setOnClickListener(this);
        usersButton = findViewById(R.id.admin_users_btn);
        usersLayout = findViewById(R.id.admin_users_layout);
        usersButton.setOnClickListener(this);
        loggerButton = findViewById(R.id.admin_logger_btn);
        loggerLayout = findViewById(R.id.admin_logger_layout);
        loggerButton.setOnClickListener(this);

        resetButton = findViewById(R.id.admin_reset_btn);
        resetButton.setOnClickListener(this);

        updateOnText = findViewById(R.id.admin_threads);
        runningTimeText = findViewById(R.id.admin_running_time);
        runningTimeLastText = findViewById(R.id.admin_running_time_last);
        totalUsersText = findViewById(R.id.admin_total_users);
        totalUsersLastText = findViewById(R.id.admin_total_users_last);
        activeTodayText = findViewById(R.id.admin_active_today);
        activeTodayLastText = findViewById(R.id.admin_active_today_last);
        latestUpdateText = findViewById(R.id.admin_latest_update);
        latestUpdateLastText = findViewById(R.id.admin_latest_update_last);
        notificationsOnText = findViewById(R.id.admin_notifications_on);
        notificationsOnLastText = findViewById(R.id.admin_notifications_on_last);
        totalNewsText = findViewById(R.id.admin_total_news);
        totalNewsLastText = findViewById(R.id.admin_total_news_last);
        invalidNewsText = findViewById(R.id.admin_invalid_news);
        invalidNewsLastText = findViewById(R.id.admin_invalid_news_last);
        totalVisitsText = findViewById(R.id.admin_total_visits);
        totalVisitsLastText = findViewById(R.id.admin_total_visits_last);

        // The request is built here and run asynchronously below, so the screen shows only its
        // static layout until the answer arrives.
        Call<AdminInfo> call = PepServiceGenerator.createService(PepService.class).fetchAdminInfo();
        if (User.getCurrentUser(this).isDevelopment())
            String.format("CALL: %s", call.request().url().toString());
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which lets
        // onResponse touch views directly.
        call.enqueue(new Callback<AdminInfo>() {
            @Override
            public void onResponse(@NonNull Call<AdminInfo> call, @NonNull Response<AdminInfo> response) {
                // An error answer has no body: nothing is shown or saved, and the error is told.
                if (response.body() == null) {
                    Toast.makeText(AdminActivity.this, R.string.message_server_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // The body is stored before populateStats runs, because populateStats and every
                // helper it calls read the field rather than taking a parameter.
                adminInfo = response.body();
                populateStats();
            }

            @Override
            public void onFailure(@NonNull Call<AdminInfo> call, @NonNull Throwable t) {
                // A network failure is only printed, so the stats stay unfilled and the user must
                // pull to refresh to try again.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        // The title names the action and the switch's tag in upper case; for example, turning on a
        // switch tagged "abc" gives the title Enable "ABC"?.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(String.format("%s \"%s\"?", isChecked ? "Enable" : "Disable", compoundButton.getTag().toString().toUpperCase()))
                .setNeutralButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The change is sent only when the current user is in development mode;
                        // otherwise Yes closes the dialog and the switch keeps its new position.
                        if (User.getCurrentUser(AdminActivity.this).isDevelopment()) {
                            final String sourceName = compoundButton.getTag().toString();

                            // The edit runs on a new thread so the call to DataService does not
                            // run on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DataService.editSource(sourceName, isChecked);
                                }
                            }).start();
                        }
                    }
                })
                .setPositiveButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both No and cancelling (back press or touching outside, since the dialog
                        // is cancelable) flip the switch back to its state before the tap.
                        revertSwitch(compoundButton, isChecked);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        revertSwitch(compoundButton, isChecked);
                    }
                })
                .setCancelable(true);
        builder.create().show();
    }

    /**
     * Puts a switch back as it was before a change that was answered no or cancelled, without
     * asking again.
     */
    public final void revertSwitch(CompoundButton compoundButton, boolean isChecked) {
        // Detaching the listener is needed because setChecked on a changed value calls
        // onCheckedChanged, which would open a second confirmation dialog.
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(!isChecked);
        // Reattaching the activity keeps later taps on this switch asking for confirmation.
        compoundButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // The fade set after super.onBackPressed applies to leaving this screen, matching the fade
        // used on entry in onCreate.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        try {
            // The three section buttons toggle their layout: a layout that is GONE is expanded,
            // any other visibility collapses it.
            switch (view.getId()) {
                case R.id.admin_sources_info_btn:
                    if (sourcesInfoLayout.getVisibility() == View.GONE)
                        AppStyle.expand(sourcesInfoLayout);
                    else
                        AppStyle.collapse(sourcesInfoLayout);
                    break;

                case R.id.admin_sources_btn:
                    if (sourcesLayout.getVisibility() == View.GONE)
                        AppStyle.expand(sourcesLayout);
                    else
                        AppStyle.collapse(sourcesLayout);
                    break;

                case R.id.admin_users_btn:
                    if (usersLayout.getVisibility() == View.GONE)
                        AppStyle.expand(usersLayout);
                    else
                        AppStyle.collapse(usersLayout);
                    break;

                case R.id.admin_logger_btn:
                    // The logger section opens only when the fetched logger list has entries, so
                    // with no logs the button does nothing.
                    if (!adminInfo.getLogger().isEmpty()) {
                        if (loggerLayout.getVisibility() == View.GONE)
                            AppStyle.expand(loggerLayout);
                        else
                            AppStyle.collapse(loggerLayout);
                    }
                    break;

                case R.id.admin_reset_btn:
                    showResetDialog();
                    break;
            }
        } catch (Exception e) {
            // Any exception from a handler is reported to Crashlytics and printed rather than
            // ending the activity.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // Shows the fetched values next to the ones stored at the last check, then stores the new ones
    public final void populateStats() {
        try {
            // Holds the values written at the previous call; they are read for the "last" columns
            // before being overwritten below, so the order of reads and puts matters.
            Map<String, String> savedAdminInfo = SettingsManager.getInstance(this).getAdminInfo();
            long current = System.currentTimeMillis();
            long lastCheck;
            try {
                // A missing or unparsable last-check time falls back to now, so the first visit
                // shows "last check 0 minute(s) ago".
                lastCheck = Long.parseLong(savedAdminInfo.get("last_check"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                lastCheck = current;
            }
            // The shown minutes are the elapsed milliseconds divided by Constants.ONE_MINUTE.
            lastCheckInfo.setText(String.format("last check %s minute(s) ago",(current - lastCheck) / Constants.ONE_MINUTE));
            // With no stored running time the previous value shows as 0.
            int lastRunningTime = 0;
            int runningTime = adminInfo.getRunningTime();
            try {
                lastRunningTime = Integer.parseInt(savedAdminInfo.get("running_time"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            updateOnText.setText(adminInfo.getUpdateOn() ? "ON" : "OFF");
            runningTimeText.setText(String.valueOf(runningTime) + " minutes");
            runningTimeLastText.setText(String.valueOf(lastRunningTime));
            // New users are the fetched last user id minus the stored one; for example, a last id
            // of 1250 against a stored 1200 shows "(50 new)".
            totalUsersText.setText(String.format("%s (%s new)", adminInfo.getTotalUsers().toString(), String.valueOf(adminInfo.getLastUserId() - Integer.parseInt(savedAdminInfo.get("last_known_user_id")))));
            totalUsersLastText.setText(savedAdminInfo.get("total_users"));
            activeTodayText.setText(adminInfo.getActiveToday().toString());
            activeTodayLastText.setText(savedAdminInfo.get("active_today"));
            totalNewsText.setText(adminInfo.getTotalNews().toString());
            totalNewsLastText.setText(savedAdminInfo.get("total_news"));
            invalidNewsText.setText(adminInfo.getInvalidNews().toString());
            invalidNewsLastText.setText(savedAdminInfo.get("invalid_news"));
            totalVisitsText.setText(adminInfo.getTotalVisits().toString());
            totalVisitsLastText.setText(savedAdminInfo.get("total_news_visits"));
            latestUpdateText.setText(adminInfo.getLatestUpdate().toString());
            latestUpdateLastText.setText(savedAdminInfo.get("latest_version"));
            // The figure is latest update minus notifications on; for example, 500 and 420 give
            // 80, and that same difference is stored under notifications_off for the next
            // comparison.
            notificationsOnText.setText(String.valueOf(adminInfo.getLatestUpdate() - adminInfo.getNotificationsOn()));
            notificationsOnLastText.setText(savedAdminInfo.get("notifications_off"));

            // Every key read above is written back with the fresh value, so the next visit
            // compares against this fetch.
            savedAdminInfo.put("last_check", String.valueOf(current));
            savedAdminInfo.put("running_time", adminInfo.getRunningTime().toString());
            savedAdminInfo.put("total_users", adminInfo.getTotalUsers().toString());
            savedAdminInfo.put("last_known_user_id", adminInfo.getLastUserId().toString());
            savedAdminInfo.put("active_today", adminInfo.getActiveToday().toString());
            savedAdminInfo.put("latest_version", adminInfo.getLatestUpdate().toString());
            savedAdminInfo.put("total_news", adminInfo.getTotalNews().toString());
            savedAdminInfo.put("invalid_news", adminInfo.getInvalidNews().toString());
            savedAdminInfo.put("total_news_visits", adminInfo.getTotalVisits().toString());
            savedAdminInfo.put("notifications_off", String.valueOf(adminInfo.getLatestUpdate() - adminInfo.getNotificationsOn()));
            // Saving happens before the lists are built, so an exception in the logger or source
            // views does not lose the new baseline.
            SettingsManager.getInstance(this).saveAdminInfo(savedAdminInfo);

            // Toggles must be built before the source rows, because addSourceRow finds each switch
            // by its tag in sourcesLayout to sync its state.
            populateLoggerView();
            populateSourceToggles();
            populateSourceRows();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public final void populateLoggerView() {
        // Each log string becomes its own view appended to loggerLayout.
        for (String log : adminInfo.getLogger())
            addLoggerLine(log);

        // The button label carries the count, for example "Logger (12 logs)".
        loggerButton.setText(String.format("Logger (%s logs)", adminInfo.getLogger().size()));
    }

    public final void addLoggerLine(String line) {
        TextView loggerTextView = new TextView(this);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loggerTextView.setLayoutParams(lparam);
        loggerTextView.setPadding(0, 5, 0, 5);
        loggerTextView.setTextSize(12f);
        // Log lines are parsed as HTML, so markup in a log is rendered rather than shown as text.
        loggerTextView.setText(Html.fromHtml(line));
        String curTheme = SettingsManager.getInstance(this).getTheme();
        // The text color follows the saved theme: soft gray for "dark_theme", hard gray for any
        // other value.
        loggerTextView.setTextColor(ContextCompat.getColor(this, curTheme.equals("dark_theme") ? R.color.soft_gray : R.color.hard_gray));
        // LinkMovementMethod makes links in the rendered HTML clickable.
        loggerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        loggerLayout.addView(loggerTextView);
    }

    public final void populateSourceToggles() {
        List<String> allSources = new ArrayList<>();
        allSources.addAll(Arrays.asList(getResources().getStringArray(R.array.ba_sources_array)));
        allSources.addAll(Arrays.asList(getResources().getStringArray(R.array.me_sources_array)));
        allSources.addAll(Arrays.asList(getResources().getStringArray(R.array.hr_sources_array)));
        allSources.addAll(Arrays.asList(getResources().getStringArray(R.array.rs_sources_array)));
        // Disabled sources are joined with the four regional lists, and the combined list is
        // sorted alphabetically by name so switches appear in name order.
        final List<String> disabledSources = Arrays.asList(getResources().getStringArray(R.array.disabled_sources));
        allSources.addAll(disabledSources);
        Collections.sort(allSources);

        for (String sourceName : allSources) {
            // A switch is made only for names the fetched source list contains; names unknown to
            // the server are skipped.
            if (SourceInfo.findByName(adminInfo.getSourceInfoList(), sourceName) != null) {
                // Each switch comes from its own inflated layout, which is added whole to
                // sourcesLayout.
                LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.switch_compat_layout, null);
                SwitchCompat switchCompat = linearLayout.findViewById(R.id.switch_text);
                // The tag holds the raw source name; the confirmation dialog, the edit request and
                // the row sync all read it back.
                switchCompat.setTag(sourceName);
                // disabled sources are marked with a trailing asterisk
                if (disabledSources.contains(sourceName))
                    switchCompat.setText(String.format("%s*", Utils.getDisplaySource(sourceName)));
                else
                    switchCompat.setText(Utils.getDisplaySource(sourceName));

                switchCompat.setTextSize(24f);
                switchCompat.setPadding(0, AppStyle.dpToPx(25), 0, 0);
                // The initial state is set before the listener is attached, so building the list
                // never opens a confirmation dialog.
                switchCompat.setChecked(SourceInfo.findByName(adminInfo.getSourceInfoList(), sourceName).isEngaged());
                switchCompat.setOnCheckedChangeListener(this);
                sourcesLayout.addView(linearLayout);
            }
        }
    }

    public final void populateSourceRows() {
        // Clearing first lets a sort click call this method again without duplicating rows.
        sourcesInfoLayout.removeAllViews();
        // The header row always comes first, before any data rows.
        addSourceRow(null);
        try {
            // Rows follow the list's current order, which is the server's order until a header
            // cell sorts it.
            for (int i = 0; i < adminInfo.getSourceInfoList().size(); i++) {
                addSourceRow(adminInfo.getSourceInfoList().get(i));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // A null sourceInfo adds the header row, whose cells sort the list by their column
    public final void addSourceRow(final SourceInfo sourceInfo) {
        View horizontalView = getLayoutInflater().inflate(R.layout.admin_source_info_row, null);
        TextView nameText = horizontalView.findViewById(R.id.source_name);
        TextView timeText = horizontalView.findViewById(R.id.trigger_time);
        TextView avgTimeText = horizontalView.findViewById(R.id.trigger_avg_time);
        TextView countText = horizontalView.findViewById(R.id.news_count);
        TextView avgDailyCountText = horizontalView.findViewById(R.id.news_avg_daily_count);
        TextView avgHourlyCountText = horizontalView.findViewById(R.id.news_avg_hourly_count);
        TextView avgInitialCountText = horizontalView.findViewById(R.id.initial_news_avg_count);
        // The header cells sort adminInfo's source list in place, then rebuild the table through
        // populateSourceRows.
        if (sourceInfo == null) {
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the name column sorts ascending; every other column sorts descending so
                    // the largest values come first.
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            return s1.getSourceName().compareTo(s2.getSourceName());
                        }
                    });
                    populateSourceRows();
                }
            });
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            // Swapping s2 and s1 in compareTo turns the natural order into a
                            // descending one.
                            return s2.getTriggerTime().compareTo(s1.getTriggerTime());
                        }
                    });
                    populateSourceRows();
                }
            });
            avgTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            // Subtracting s1 from s2 gives a descending order, with the higher
                            // average time first.
                            return s2.getTriggerAvgTime() - s1.getTriggerAvgTime();
                        }
                    });
                    populateSourceRows();
                }
            });
            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            return s2.getNewsCount().compareTo(s1.getNewsCount());
                        }
                    });
                    populateSourceRows();
                }
            });
            avgDailyCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            // The averages are held as strings and compared as parsed doubles; for
                            // example, "12.0" sorts above "3.5", which text order would reverse.
                            if (Double.parseDouble(s1.getNewsAvgDailyCount()) < Double.parseDouble(s2.getNewsAvgDailyCount()))
                                return 1;
                            else if (Double.parseDouble(s1.getNewsAvgDailyCount()) > Double.parseDouble(s2.getNewsAvgDailyCount()))
                                return -1;
                            else
                                return 0;
                        }
                    });
                    populateSourceRows();
                }
            });
            avgHourlyCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            if (Double.parseDouble(s1.getNewsAvgHourlyCount()) < Double.parseDouble(s2.getNewsAvgHourlyCount()))
                                return 1;
                            else if (Double.parseDouble(s1.getNewsAvgHourlyCount()) > Double.parseDouble(s2.getNewsAvgHourlyCount()))
                                return -1;
                            else
                                return 0;
                        }
                    });
                    populateSourceRows();
                }
            });
            avgInitialCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections.sort(adminInfo.getSourceInfoList(), new Comparator<SourceInfo>() {
                        @Override
                        public int compare(SourceInfo s1, SourceInfo s2) {
                            if (Double.parseDouble(s1.getInitialNewsAvgCount()) < Double.parseDouble(s2.getInitialNewsAvgCount()))
                                return 1;
                            else if (Double.parseDouble(s1.getInitialNewsAvgCount()) > Double.parseDouble(s2.getInitialNewsAvgCount()))
                                return -1;
                            else
                                return 0;
                        }
                    });
                    populateSourceRows();
                }
            });
            nameText.setText("source");
            timeText.setText("time");
            avgTimeText.setText("avg");
            countText.setText("news");
            avgHourlyCountText.setText("hourly");
            avgDailyCountText.setText("daily");
            avgInitialCountText.setText("initial");
            sourcesInfoLayout.addView(horizontalView);
            // A 1dp-high, full-width view is added right after the header to separate it from the
            // data rows.
            View ruler = new View(this);
            RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppStyle.dpToPx(1));
            ruler.setLayoutParams(lparam);
            sourcesInfoLayout.addView(ruler);
        } else {
            // Syncs the matching switch with the row's engaged state; setChecked notifies the
            // listener only when the state changes, so an unchanged switch opens no dialog.
            SwitchCompat switchCompat = sourcesLayout.findViewWithTag(sourceInfo.getSourceName());
            // A source that got no switch in populateSourceToggles is skipped here, and its row is
            // still shown.
            if (switchCompat != null)
                switchCompat.setChecked(sourceInfo.isEngaged());

            nameText.setText(Utils.getDisplaySource(sourceInfo.getSourceName()));
            timeText.setText(sourceInfo.getTriggerTime().toString());
            avgTimeText.setText(sourceInfo.getTriggerAvgTime().toString());
            countText.setText(sourceInfo.getNewsCount().toString());
            avgHourlyCountText.setText(sourceInfo.getNewsAvgHourlyCount());
            avgDailyCountText.setText(sourceInfo.getNewsAvgDailyCount());
            avgInitialCountText.setText(sourceInfo.getInitialNewsAvgCount());
            sourcesInfoLayout.addView(horizontalView);
        }
    }

    public final void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset");
        builder.setMessage("Erase everything, except uniqueId?");

        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmed reset clears everything held by SettingsManager, including the
                // admin baseline used by populateStats.
                SettingsManager.getInstance(AdminActivity.this).clear();

                Intent intent = new Intent(AdminActivity.this, IntroActivity.class);
                startActivity(intent);
                // Finishing after starting IntroActivity removes this screen from the back stack,
                // so back does not return to it.
                finish();
            }
        });
        // A null listener makes No just dismiss the dialog with nothing changed.
        builder.setNegativeButton(R.string.label_no, null);
        builder.create().show();
    }

}

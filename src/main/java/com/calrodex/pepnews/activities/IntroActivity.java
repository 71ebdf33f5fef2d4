/*
 * First-run setup wizard with four fragments in a ViewPager: language, intro, sources and
 * categories. A bottom button advances one page at a time; on the last page it checks the user's
 * choices before opening MainActivity3. If SettingsManager shows this is not the first launch and
 * both the saved sources and categories are non-empty, it starts MainActivity3 and finishes at
 * once. updateIndicators redraws the dot row on each page change. On page 0, while the locale is
 * "yu", it blocks swipes so the user must pick a language there, and the same check chooses the
 * starting page.
 */
package com.calrodex.pepnews.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.CategoriesFragment;
import com.calrodex.pepnews.fragments.IntroFragment;
import com.calrodex.pepnews.fragments.LanguageFragment;
import com.calrodex.pepnews.fragments.SourcesFragment;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

@SuppressWarnings("deprecation")
public class IntroActivity extends BaseActivity {

    public static final String TAG = IntroActivity.class.getSimpleName();

    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public LinearLayout bottomButton;
    public TextView okText;

    public Fragment[] fragments;

    public LanguageFragment languageFragment;
    public IntroFragment introFragment;
    public SourcesFragment sourcesFragment;
    public CategoriesFragment categoriesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if (!SettingsManager.getInstance(this).isFirstTimeLaunch() && !SettingsManager.getInstance(this).getMySources().isEmpty()
                && !SettingsManager.getInstance(this).getMyCategories().isEmpty()) {
            // finish() does not end onCreate, so the setup below still runs for this closing
            // activity.
            startActivity(new Intent(this, MainActivity3.class));
            finish();
        } else {
            logFirebaseEvent("intro_activity");
        }

        okText = findViewById(R.id.intro_bottom_ok_text);
        okText.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_bold"));

        bottomButton = findViewById(R.id.intro_bottom_ok_btn);
        dotsLayout = findViewById(R.id.intro_dots_layout);

        languageFragment = LanguageFragment.newInstance();
        introFragment = IntroFragment.newInstance();
        sourcesFragment = SourcesFragment.newInstance();
        categoriesFragment = CategoriesFragment.newInstance();

        // The order of this array fixes page indices 0 to 3, which the button switch and the "yu"
        // checks rely on.
        fragments = new Fragment[] { languageFragment, introFragment, sourcesFragment, categoriesFragment };

        viewPager = findViewById(R.id.intro_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With four pages and a limit of 2, being on page 1 keeps pages 0, 2 and 3 attached, so
        // the sources and categories fragments stay alive while the intro is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new IntroFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0 to 2 just advance by one; page 3 runs the checks before leaving.
                int currentItem = viewPager.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        viewPager.setCurrentItem(1);
                        break;
                    case 1:
                        viewPager.setCurrentItem(2);
                        break;
                    case 2:
                        viewPager.setCurrentItem(3);
                        break;
                    case 3:
                        // Checks run in order (locale, then sources, then categories), and the
                        // first one that fails sends the user back to the page that fixes it. If a
                        // fragment returns a null list, its check is skipped.
                        if (SettingsManager.getInstance(IntroActivity.this).getUserLocale().equals("yu")) {
                            Toast.makeText(IntroActivity.this, R.string.settings_language_title, Toast.LENGTH_SHORT).show();
                            viewPager.setCurrentItem(0);
                        } else if (sourcesFragment.getMySources() != null && sourcesFragment.getMySources().size() == 0) {
                            Toast.makeText(IntroActivity.this, R.string.message_choose_sources, Toast.LENGTH_LONG).show();
                            viewPager.setCurrentItem(2);
                        } else if (categoriesFragment.getMyCategories() != null && categoriesFragment.getMyCategories().size() == 0) {
                            Toast.makeText(IntroActivity.this, R.string.message_choose_categories, Toast.LENGTH_LONG).show();
                            // The user is already on page 3 here, so this call only keeps them on
                            // the categories page after the toast.
                            viewPager.setCurrentItem(3);
                        } else {
                            startActivity(new Intent(IntroActivity.this, MainActivity3.class));
                            finish();
                        }
                        break;
                }
            }
        });

        // setCurrentItem on a pager already at that page does not report a page selection, so
        // goToPage calls updateIndicators directly.
        if (SettingsManager.getInstance(this).getUserLocale().equals("yu")) {
            goToPage(0);
        } else {
            goToPage(1);
        }
    }

    public final void goToPage(int page) {
        viewPager.setCurrentItem(page);
        updateIndicators(page);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void updateIndicators(int position) {
        // The dots are rebuilt from scratch on every call; for example, position 2 gives four dots
        // with the third one orange.
        dotsLayout.removeAllViews();
        TextView[] dots = new TextView[fragments.length];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml(getString(R.string.dot)));
            dots[i].setTextSize(24);
            dots[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            dots[i].setGravity(Gravity.CENTER);
            if (i != position) {
                dots[i].setTextColor(ContextCompat.getColor(this, R.color.soft_gray));
            } else {
                dots[i].setTextColor(ContextCompat.getColor(this, R.color.orange));
            }
            dotsLayout.addView(dots[i]);
        }

        // Every page except the language page shows the dots and the button, and the last index
        // (3) labels the button as continue.
        if (position != 0) {
            dotsLayout.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            if (position == fragments.length-1) {
                okText.setText(R.string.label_continue);
            } else {
                okText.setText(R.string.label_next);
            }
            // Returning false lets the pager handle swipes again, lifting any block set on page 0.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the space these views take, so the layout does not
            // shift between pages.
            dotsLayout.setVisibility(View.INVISIBLE);
            bottomButton.setVisibility(View.INVISIBLE);
            // block swiping away from the language page until a language is chosen
            if (SettingsManager.getInstance(this).getUserLocale().equals("yu")) {
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
    }

    /**
     * getItem hands back the fragment instances created in onCreate rather than building new ones.
     */
    public class IntroFragmentPagerAdapter extends FragmentPagerAdapter {

        public Fragment[] fragments;

        public IntroFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        // report exceptions thrown while finishing an update instead of crashing
        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }
}

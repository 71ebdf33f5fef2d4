/*
 * Full-screen image gallery for one News item. onCreate builds the images list, with the main
 * image first and then news.getImages(), and feeds that list to both a ViewPager of zoomable
 * images and a thumbnail GridView. showImagePane and showGridView switch between these two panes.
 * currentPosition is shared state: updatePageCounter stores the 1-based page number there,
 * onSaveInstanceState persists it and shareImage indexes images with it minus one. Back navigation
 * first returns from a single image to the grid; otherwise, if adShown is false and interstitialAd
 * has loaded, it shows the ad; only after that does it close the screen.
 */
package com.calrodex.pepnews.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.ReportErrorFragment;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.GridImageAdapter;
import com.calrodex.pepnews.helpers.TouchImageView;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.News;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity  {

    public static final String TAG = GalleryActivity.class.getSimpleName();

    public static final String NEWS = "gallery_news";
    public static final String POSITION = "gallery_page_position";

    /**
     * Once updatePageCounter has run, this holds the 1-based page number; for example, pager index
     * 2 gives 3.
     */
    public int currentPosition;
    public boolean hasMultiple;
    public boolean toolbarHidden;
    /**
     * Starts true, so the ad branch in onBackPressed is skipped unless something sets this to
     * false.
     */
    public boolean adShown = true;

    public News news;
    public ArrayList<String> images;

    public ViewPager viewPager;
    public GridView gridView;
    public RelativeLayout imageContainer;
    public TextView pageCounter;

    public Toolbar toolbar;
    public AppBarLayout appBar;
    public TextView toolbarTitle;

    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        overridePendingTransition(R.anim.enter, R.anim.exit);

        news = getIntent().getParcelableExtra(NEWS);
        if (news == null) {
            Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        images = new ArrayList<>();
        // add news main image first unless the category is "nightlife" or it's already been added
        if (!"nightlife".equals(news.getCategory()) && !news.getImages().contains(news.getImage(News.DEFAULT_IMAGE))) {
            images.add(news.getImage(News.LARGE_IMAGE));
        }
        images.addAll(news.getImages());
        // hasMultiple controls whether the page counter is visible, whether the grid menu item is
        // shown, and whether back returns to the grid.
        hasMultiple = images.size() > 1;
        toolbarHidden = false;

        logFirebaseEvent("gallery_activity", hasMultiple ? "multi" : "single");

        appBar = findViewById(R.id.gallery_appbar);
        imageContainer = findViewById(R.id.image_view);
        gridView = findViewById(R.id.gallery_view);

        pageCounter = findViewById(R.id.gallery_page_counter);
        pageCounter.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        pageCounter.setVisibility(hasMultiple ? View.VISIBLE : View.GONE);

        viewPager = findViewById(R.id.gallery_view_pager);
        viewPager.setAdapter(new GalleryImagePagerAdapter(images));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                updatePageCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // Keeps up to five pages on each side of the current one alive, so nearby images are not
        // reloaded when the user swipes back.
        viewPager.setOffscreenPageLimit(5);

        toolbar = findViewById(R.id.toolbar);

        toolbarTitle = findViewById(R.id.toolbar_main_title);
        toolbarTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        toolbarTitle.setText(Utils.getDisplaySource(news.getSource()));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // POSITION holds the 1-based currentPosition written in onSaveInstanceState, turned back
        // into a pager index; with no saved state the counter starts from pager index 0.
        currentPosition = savedInstanceState != null ? savedInstanceState.getInt(POSITION) - 1 : 0;
        updatePageCounter(currentPosition);
        showImagePane();

        GridImageAdapter imageAdapter = new GridImageAdapter(this, images);
        gridView.setAdapter(imageAdapter);
        // Portrait starts with the adapter's default column count; onConfigurationChanged changes
        // it to 4 in landscape.
        gridView.setNumColumns(imageAdapter.getColumns());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A grid position maps directly to a pager index because both adapters are built
                // from the same images list.
                viewPager.setCurrentItem(position);
                showImagePane();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the 1-based value; onCreate subtracts one when it restores it.
        outState.putInt(POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        try {
            // If the menu has no action_gallery item, findItem returns null and the resulting
            // exception is recorded instead of crashing.
            menu.findItem(R.id.action_gallery).setVisible(hasMultiple);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_gallery:
                showGridView();
                return true;
            case R.id.action_browser:
                openInBrowser(news);
                return true;
            case R.id.action_share:
                shareImage();
                return true;
            case R.id.action_report_issue:
                ReportErrorFragment.newInstance(news, null)
                        .show(getSupportFragmentManager(), ReportErrorFragment.TAG);
                return true;
            case R.id.action_info:
                Toast.makeText(this, news.getTitle(), Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers the missing-news exit in onCreate, which calls this method before
        // gridView is found. Returning to the grid only makes sense when there is more than one
        // image.
        if (gridView != null && gridView.getVisibility() != View.VISIBLE && hasMultiple) {
            // if a single photo is shown, return to the grid
            showToolbar();
            showGridView();
        } else if (!adShown && interstitialAd.isLoaded()) {
            adShown = true;
            try {
                interstitialAd.show();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                // adShown is already true here, so the repeated call cannot take the ad branch
                // again.
                onBackPressed();
            }
        } else {
            // otherwise return to news
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    @Override
    public void onDestroy() {
        clearCache();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A new adapter is built on every configuration change. Landscape forces 4 columns,
        // switches to fullscreen and hides the app bar; portrait restores the app bar and the
        // default column count.
        GridImageAdapter imageAdapter = new GridImageAdapter(this, images);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            imageAdapter.setColumns(4);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            appBar.setVisibility(View.GONE);
        }

        gridView.setAdapter(imageAdapter);
        gridView.setNumColumns(imageAdapter.getColumns());
    }

    public final void updatePageCounter(int position) {
        currentPosition = position + 1;
        // Example: pager index 0 with three images sets currentPosition to 1 and shows "1 / 3".
        pageCounter.setText(String.format("%s / %s", currentPosition, images.size()));
    }

    /**
     * toolbarHidden changes only in the end action, so it records where the last finished
     * animation left the bar, not a running one.
     */
    public final void showToolbar() {
        ViewCompat
                .animate(appBar)
                .translationY(0.0f)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        toolbarHidden = false;
                    }
                }).start();
    }

    public final void hideToolbar() {
        ViewCompat
                .animate(appBar)
                .translationY(-toolbar.getHeight())
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300L)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        toolbarHidden = true;
                    }
                }).start();
    }

    public final void showGridView() {
        gridView.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);
    }

    public final void showImagePane() {
        imageContainer.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    public final void shareImage() {
        // Uses currentPosition - 1 as the image index. With three images on page 3, the test 3 > 2
        // passes and images.get(2) is shared as plain text.
        if (images.size() > currentPosition - 1) {
            logFirebaseEvent("share_photo");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, Utils.getShareMultimediaMessage(this, images.get(currentPosition-1)));
            startActivity(Intent.createChooser(shareIntent, String.format(getString(R.string.message_share_photo), news.getReadableSource())));
        }
    }

    /**
     * An inner class, so each page can call the activity's showToolbar and hideToolbar and read
     * toolbarHidden.
     */
    public class GalleryImagePagerAdapter extends PagerAdapter {

        public List<String> imageUrls;

        public GalleryImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.gallery_view_pager_layout, container, false);

            TouchImageView imageView = v.findViewById(R.id.gallery_image_view);
            Utils.loadImageUrl(imageUrls.get(position), imageView, true, null);

            // Tapping an image toggles the app bar only when DeviceInfo.isModernVersion() holds;
            // otherwise taps are not handled here.
            if (DeviceInfo.isModernVersion()) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (toolbarHidden) {
                            showToolbar();
                        } else {
                            hideToolbar();
                        }
                    }
                });
            }

            // The view was inflated without attaching, so the adapter must add it to the container
            // itself; destroyItem removes it again.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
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

/*
 * Supplies square thumbnail cells to a grid, one ImageView per URL in imageUrls, each side being
 * the display width divided by the column count. The side is computed in the constructor and again
 * by setColumns. getView applies it with a scale type and, unless transparent is set, a
 * theme-based gray background, then passes the URL to Utils.loadImageUrl. setTransparent only
 * flips the flag, so the change shows on cells bound after it.
 */
package com.calrodex.pepnews.helpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.calrodex.pepnews.R;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {
    public Activity activity;
    public int thumbDimens;
    /**
     * Starting count, read by the constructor's first size computation.
     */
    public int columns = 3;
    public List<String> imageUrls;
    public boolean transparent = false;

    public GridImageAdapter(Activity activity, List<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.thumbDimens = getGalleryThumbDimens();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String imageUrl = imageUrls.get(position);

        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(activity);
        }
        // Size and scale type are set on every bind, so a recycled cell follows a change of
        // columns or transparency too.
        view.setLayoutParams(new AbsListView.LayoutParams(thumbDimens, thumbDimens));
        // FIT_XY stretches the whole image into the square; CENTER_CROP fills the square and trims
        // what overflows.
        view.setScaleType(transparent ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);

        if(!transparent) {
            int bgColorId;
            // Any theme value other than "dark_theme" falls through to the hard gray.
            if (SettingsManager.getInstance(activity).getTheme().equals("dark_theme")) {
                bgColorId = R.color.soft_gray;
            } else {
                bgColorId = R.color.hard_gray;
            }
            view.setBackgroundColor(ContextCompat.getColor(activity, bgColorId));
        }

        Utils.loadImageUrl(imageUrl, view, false, null);

        return view;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        // Must follow the assignment, since getGalleryThumbDimens divides by the field.
        thumbDimens = getGalleryThumbDimens();
    }


    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }


    public int getGalleryThumbDimens() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division: 1080 pixels across 3 columns gives 360-pixel cells, and a column count
        // of 0 throws ArithmeticException.
        return outMetrics.widthPixels / columns;
    }
}

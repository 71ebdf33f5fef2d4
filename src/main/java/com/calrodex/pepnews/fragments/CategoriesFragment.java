/*
 * Lets the user choose news categories. onCreateView builds one switch row per entry of the
 * all_categories_array resource, each followed by a hint line and a 1dp separator. onCreate loads
 * the saved set from SettingsManager. Each toggle adds or removes the switch's tag in that set,
 * marks the host activity's result as OK, and writes the set to SettingsManager and to the current
 * User. Hosts read the same set through getMyCategories.
 */
package com.calrodex.pepnews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.AppStyle;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.User;

import java.util.Set;

public class CategoriesFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = CategoriesFragment.class.getSimpleName();

    /**
     * One Set instance, loaded in onCreate and changed in place by each toggle, so getMyCategories
     * reflects every toggle made so far.
     */
    public Set<String> myCategories;

    public static CategoriesFragment newInstance() {

        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public Set<String> getMyCategories() {
        return myCategories;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean show) {
        // The tag holds the raw category key from the array, not the uppercased localized label,
        // so the stored set holds keys. Adding a key already present or removing a missing one
        // leaves the set unchanged.
        if (show) myCategories.add(compoundButton.getTag().toString());
        else myCategories.remove(compoundButton.getTag().toString());

        // Set on any toggle, even one that restores the original choice, so the caller sees a
        // change whenever a switch was touched.
        getActivity().setResult(Activity.RESULT_OK);

        // store my categories
        SettingsManager.getInstance(getActivity()).updateMyCategories(myCategories);

        // update user categories
        User user = User.getCurrentUser(getActivity());
        user.setUserCategories(myCategories);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myCategories = SettingsManager.getInstance(getActivity()).getMyCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // content
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // options view
        TextView titleView = rootView.findViewById(R.id.category_fragment_title);
        TextView hintView = rootView.findViewById(R.id.category_fragment_description);
        LinearLayout switchLayout = rootView.findViewById(R.id.category_fragment_switch_layout);

        // font styles
        titleView.setTypeface(Utils.getTypeface(getActivity(), "typeface_headliner45"));
        hintView.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

        // Emptied first so that rebuilding the view does not append a second copy of every row.
        switchLayout.removeAllViews();

        // switch
        for(String category : getActivity().getResources().getStringArray(R.array.all_categories_array)) {

            // the text
            LinearLayout switchLayoutLine = (LinearLayout) inflater.inflate(R.layout.switch_compat_layout, null);
            SwitchCompat switchLayoutText = switchLayoutLine.findViewById(R.id.switch_text);

            switchLayoutText.setTag(category);
            // Only the shown label is localized; matching and storage go through the tag.
            switchLayoutText.setText(Utils.getCategoryLocale(getActivity(), category).toUpperCase());
            switchLayoutText.setTextSize(18);
            switchLayoutText.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_bold"));
            // Together with the hint's 10dp bottom padding, each category block gets 10dp of space
            // above and below.
            switchLayoutText.setPadding(0, AppStyle.dpToPx(10), 0, 0);
            // The initial state is set before the listener is attached, so building the list does
            // not save anything. Every switch has the layout's one id, so none of them saves its
            // state: restored after a recreation, they would all take the last one's.
            switchLayoutText.setChecked(myCategories.contains(category));
            switchLayoutText.setSaveEnabled(false);
            switchLayoutText.setOnCheckedChangeListener(this);

            // add to the view
            switchLayout.addView(switchLayoutLine);

            // the hint
            TextView switchLayoutHint = new TextView(getActivity());
            switchLayoutHint.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            switchLayoutHint.setPadding(0, 0, 0, AppStyle.dpToPx(10));
            switchLayoutHint.setText(Utils.getHintCategoryText(getActivity(), category));
            switchLayoutHint.setTextSize(16);
            // Hint text is soft_gray when the theme setting is exactly dark_theme, and hard_gray
            // for any other value.
            switchLayoutHint.setTextColor(ContextCompat.getColor(getActivity(), SettingsManager.getInstance(getActivity()).getTheme().equals("dark_theme") ? R.color.soft_gray : R.color.hard_gray));
            switchLayoutHint.setTypeface(Utils.getTypeface(getActivity(), "typeface_roboto_condensed_regular"));

            // add to the view
            switchLayout.addView(switchLayoutHint);

            // a separator line
            View separator = new View(getActivity());
            separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppStyle.dpToPx(1)));

            // add to the layout
            switchLayout.addView(separator);
        }

        return rootView;
    }
}

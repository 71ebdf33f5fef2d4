/*
 * Shows a scrolling magazine feed: a pager of headlines with page dots, a row that leads to
 * category settings, then one card per news item, filled page by page from the news service.
 * onCreate reads the optional news ids and the chosen categories, then loadNews asks for page 1
 * through Retrofit. Each non-null response goes through deliverData into applyData, which drops
 * items already seen, appends the rest to the shared Data and refreshes the adapter. Binding the
 * card ten from the end calls requestNextPage, which starts loadNews only while no request is in
 * flight. The fields page, loading, hasMore and seenNews carry this paging state between the
 * adapter and the network callbacks.
 */
package com.calrodex.pepnews.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.fragments.NewsFragment;
import com.calrodex.pepnews.helpers.CyrillicLatinConverter;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.SettingsManager;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.Data;
import com.calrodex.pepnews.models.News;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.services.PepService;
import com.calrodex.pepnews.services.PepServiceGenerator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagazineActivity extends BaseActivity {

    public static final String TAG = MagazineActivity.class.getSimpleName();
    /**
     * Intent extra key. When present, its string is sent unchanged as the ids query parameter on
     * every page request.
     */
    public static final String NEWS_IDS = "news_ids";

    public MKLoader loader;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter adapter;

    /**
     * Set by applyData from whether the last response had any news items. Once false,
     * onBindViewHolder stops asking for further pages.
     */
    public boolean hasMore = true;
    /**
     * True from the moment loadNews builds its call until either callback runs. It keeps
     * requestNextPage from starting a second request for the same page.
     */
    public boolean loading;
    /**
     * The next page to ask for. It starts at 1 in onCreate and moves forward only when applyData
     * receives a non-null response.
     */
    public int page;
    public String newsIds;
    /**
     * Read once in onCreate and sent with every request. Changing categories in settings leads to
     * recreate(), which reads it again.
     */
    public String categories;
    /**
     * Every item accepted so far from any of the four lists. It is shared, so an item already
     * shown in one list is dropped from all later lists and pages.
     */
    public Set<News> seenNews;
    /**
     * The accumulated feed. The adapter, the headline pager and the dots all read from it, and
     * applyData only appends to it.
     */
    public Data data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        logFirebaseEvent("magazine_activity");
        
        // With no extras, newsIds stays null and loadNews leaves out the ids parameter.
        if(getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            newsIds = extras.getString(NEWS_IDS);
        }

        categories = SettingsManager.getInstance(this).getMyCategoriesString();
        page = 1;

        seenNews = new HashSet<>();
        data = new Data();

        loader = findViewById(R.id.loader);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before loadNews, so the first applyData has an adapter to
        // notify.
        adapter = new MagazineAdapter();
        recyclerView.setAdapter(adapter);

        NewsReceiver receiver = new NewsReceiver(new Handler());
        loadNews();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only CHANGE_SETTINGS_REQUEST_CODE with RESULT_OK reaches this case. recreate()
                // rebuilds everything, and loading starts again from page 1 with empty seen state.
                case SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE:
                    try {
                        // A failure to show the toast is recorded and swallowed, so recreate()
                        // below still runs.
                        Toast.makeText(this, "changed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    recreate();
            }
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // When this activity is the only one in its task, going back would leave the app. Instead
        // MainActivity3 is started and this one finished. Otherwise the normal back runs, with the
        // same fade used on entry.
        if(isTaskRoot()){
            Intent intent = new Intent(this, MainActivity3.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Lays out rows by position only: position 0 is the headlines pager, position 1 is the
     * categories row, and every later position is a news card.
     */
    public class MagazineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public MagazineAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 0) {
                HeadlinesViewHolder holder = new HeadlinesViewHolder(LayoutInflater.from(MagazineActivity.this).inflate(R.layout.magazin_pager_item, parent, false));
                // Draws the first set of dots with the first headline marked. With no headlines
                // yet, no dots are drawn.
                holder.selectDot(0);
                // The pager gets the headlines list object as it is now. Later growth of that list
                // reaches the pager only through the notifyDataSetChanged call in
                // onBindViewHolder.
                holder.getPager().setAdapter(new HeadlinesPagerAdapter(getSupportFragmentManager(), getMagazineData().getHeadlines()));
                // Keeps up to five headline pages on each side of the current one alive, so nearby
                // swipes do not rebuild their fragments.
                holder.getPager().setOffscreenPageLimit(5);
                holder.getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        holder.selectDot(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                holder.getJustForYou().setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
                holder.getSettings().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the settings icon here and the button in the categories row open
                        // the same category editor. A confirmed change returns through
                        // onActivityResult, which recreates the activity.
                        startActivityForResult(new Intent(MagazineActivity.this, SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_CATEGORIES), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                    }
                });
                viewHolder = holder;
            } else if (viewType == 1){
                CategoriesViewHolder holder = new CategoriesViewHolder(LayoutInflater.from(MagazineActivity.this).inflate(R.layout.magazin_settings_item, parent, false));
                holder.getTitle().setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
                holder.getDescription().setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
                holder.getButton().setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
                holder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(MagazineActivity.this, SettingsActivity.class).putExtra("settings_type", SettingsActivity.EDIT_CATEGORIES), SettingsActivity.CHANGE_SETTINGS_REQUEST_CODE);
                    }
                });
                viewHolder = holder;
            } else {
                NewsViewHolder holder = new NewsViewHolder(LayoutInflater.from(MagazineActivity.this).inflate(R.layout.magazin_news_item, parent, false));
                viewHolder = holder;
            }

            return viewHolder;
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The view type equals the position, so switching on it is the same as switching on
            // the position.
            switch (getItemViewType(position)) {
                case 0:
                    // The headlines may have grown since the pager was made: its adapter and dots
                    // are told.
                    HeadlinesViewHolder headlinesHolder = (HeadlinesViewHolder) holder;
                    headlinesHolder.getPager().getAdapter().notifyDataSetChanged();
                    headlinesHolder.selectDot(headlinesHolder.getPager().getCurrentItem());
                    break;
                case 1:
                    break;
                default:
                    // Views 0 and 1 come before the news cards, so the card at position 2 shows
                    // news entry 0. With 25 news items, positions 2 through 26 are cards.
                    final News news = getMagazineData().getNewsList().get(position - 2);
                    NewsViewHolder viewHolder = (NewsViewHolder)holder;

                    String title = news.getTitle().trim();
                    String source = news.getReadableSource();
                    String time = Utils.formatTime(MagazineActivity.this, news.getDate());
                    String description = news.getDescription().trim();

                    // Conversion runs after trimming and applies to the formatted time as well as
                    // the text fields.
                    if (SettingsManager.getInstance(MagazineActivity.this).isCyrillicEnabled()) {
                        title = CyrillicLatinConverter.latinToCyrillic(title);
                        source = CyrillicLatinConverter.latinToCyrillic(source);
                        time = CyrillicLatinConverter.latinToCyrillic(time);
                        description = CyrillicLatinConverter.latinToCyrillic(description);
                    }

                    // Large images are loaded when the setting allows them or Wi-Fi is available.
                    // Otherwise the whole image area is removed from the layout, not just left
                    // empty.
                    if (SettingsManager.getInstance(MagazineActivity.this).shouldLoadImages() || DeviceInfo.isWifiAvailable(MagazineActivity.this)) {
                        viewHolder.getImageLayout().setVisibility(View.VISIBLE);
                        Utils.loadImageUrl(news.getImage(News.LARGE_IMAGE), viewHolder.getImage(), false, null);
                    } else {
                        viewHolder.getImageLayout().setVisibility(View.GONE);
                    }

                    Utils.loadImageResource(Utils.getSourceFavicon(news.getSource()), viewHolder.getSourceIcon());
                    viewHolder.getSourceText().setText(source);
                    viewHolder.getTitle().setText(title);
                    viewHolder.getTime().setText(time);
                    viewHolder.getShares().setText(String.valueOf(news.getShares()));

                    if (!description.isEmpty()) {
                        viewHolder.getDescription().setText(description);
                        viewHolder.getDescription().setVisibility(View.VISIBLE);
                    }

                    // The video label needs both at least one video and
                    // DeviceInfo.isModernVersion(). The photo and media labels each depend on a
                    // single flag.
                    viewHolder.getVideoText().setVisibility(news.getVideosCount() > 0 && DeviceInfo.isModernVersion() ? View.VISIBLE : View.GONE);
                    viewHolder.getPhotoText().setVisibility(news.isGallery() ? View.VISIBLE : View.GONE);
                    viewHolder.getMediaText().setVisibility(news.hasSnippets() ? View.VISIBLE : View.GONE);

                    viewHolder.getCardView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(MagazineActivity.this, ArticleActivity.class).putExtra("article_news", news));
                        }
                    });

                    viewHolder.getCardView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Development users get admin options, and their boolean result
                            // decides whether the long click is consumed. Everyone else shares the
                            // item.
                            if (User.getCurrentUser(MagazineActivity.this).isDevelopment()) {
                                return showAdminOptions(news);
                            } else {
                                // An IndexOutOfBoundsException thrown while sharing is recorded
                                // and the long click is reported as not consumed. Any other
                                // exception is not caught here.
                                try {
                                    share(news);
                                } catch (IndexOutOfBoundsException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                    return false;
                                }
                                return true;
                            }
                        }
                    });

                    // Paging starts when the card ten from the end is bound. With 30 items that is
                    // news entry 20. The check is exact equality, so a list shorter than 10 never
                    // starts paging.
                    if (hasMoreToLoad() && position - 2 == getMagazineData().getNewsList().size() - 10) {
                        // requestNextPage asks only while no request is in flight, since each
                        // response calls applyData, which moves page forward.
                        requestNextPage();
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // the headlines row, the categories row, then one card per news item
            return getMagazineData().getNewsList().size() + 2;
        }

        /**
         * Because each position is its own type, position 0 always gets a HeadlinesViewHolder and
         * position 1 a CategoriesViewHolder. A holder is only reused at the position it was made
         * for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Looks up every card view once and sets the fonts at creation, so onBindViewHolder only fills
     * in text, visibility and listeners.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public View emptyTop, categorySidebar;
        public RelativeLayout imageLayout;
        public ImageView image, sourceIcon;
        public TextView videoText, photoText, mediaText, sourceText, infoDivider, time, title, description, shares;
        public LinearLayout layout, sharesLayout;

        public CardView getCardView() {
            return cardView;
        }

        public RelativeLayout getImageLayout() {
            return imageLayout;
        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getSourceIcon() {
            return sourceIcon;
        }

        public TextView getSourceText() {
            return sourceText;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getShares() {
            return shares;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getVideoText() {
            return videoText;
        }

        public TextView getPhotoText() {
            return photoText;
        }

        public TextView getMediaText() {
            return mediaText;
        }

        public NewsViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            emptyTop = itemView.findViewById(R.id.news_empty_top);
            categorySidebar = itemView.findViewById(R.id.news_category_sidebar);
            imageLayout = itemView.findViewById(R.id.news_image_layout);
            image = itemView.findViewById(R.id.news_image);
            sourceIcon = itemView.findViewById(R.id.news_source_icon);
            videoText = itemView.findViewById(R.id.news_video_text);
            photoText = itemView.findViewById(R.id.news_photo_text);
            mediaText = itemView.findViewById(R.id.news_media_text);
            sourceText = itemView.findViewById(R.id.news_source_text);
            infoDivider = itemView.findViewById(R.id.info_divider);
            time = itemView.findViewById(R.id.news_time);
            title = itemView.findViewById(R.id.news_title);
            description = itemView.findViewById(R.id.news_description);
            shares = itemView.findViewById(R.id.news_shares);
            sharesLayout = itemView.findViewById(R.id.news_shares_layout);
            layout = itemView.findViewById(R.id.news_layout);

            videoText.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
            photoText.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
            mediaText.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_bold"));
            sourceText.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
            infoDivider.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
            time.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
            title.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
            description.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));
            shares.setTypeface(Utils.getTypeface(MagazineActivity.this, "typeface_roboto_condensed_regular"));

        }


    }

    /**
     * Holds the title, description and button of the row that leads to category settings. Fonts
     * and the click listener are set by the adapter.
     */
    public class CategoriesViewHolder extends RecyclerView.ViewHolder{
        public TextView title, description;
        public Button button;

        public TextView getDescription() {
            return description;
        }

        public Button getButton() {
            return button;
        }

        public TextView getTitle() {
            return title;
        }

        public CategoriesViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.my_categories_title);
            description = itemView.findViewById(R.id.my_categories_description);
            button = itemView.findViewById(R.id.my_categories_button);
        }
    }

    /**
     * Holds the headline pager, its dots row, the "just for you" label and the settings icon. The
     * adapter wires the pager and listeners, and the dots are redrawn from the current headlines.
     */
    public class HeadlinesViewHolder extends RecyclerView.ViewHolder {
        public ViewPager pager;
        public LinearLayout dotsLayout;
        public TextView justForYou;
        public ImageView settings;

        public ViewPager getPager() {
            return pager;
        }

        public TextView getJustForYou() {
            return justForYou;
        }

        public ImageView getSettings() {
            return settings;
        }

        public HeadlinesViewHolder(@NonNull View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.magazine_view_pager);
            dotsLayout = itemView.findViewById(R.id.magazine_dots_layout);
            justForYou = itemView.findViewById(R.id.magazin_just_for_you);
            settings = itemView.findViewById(R.id.magazine_settings);

        }

        @SuppressLint("NewApi")
        public void selectDot(int idx) {
            // Called on creation, on every page change and on every bind of position 0, so the
            // dots always match the current headline count.
            renderDots(idx);
        }

        // one dot per headline, the selected one in the theme's accent color
        @SuppressLint("NewApi")
        public final void renderDots(int idx) {

            // Old dots are removed first, so redrawing never stacks a second row.
            dotsLayout.removeAllViews();

            int size = getMagazineData().getHeadlines().size();

            TextView[] dots = new TextView[size];

            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(MagazineActivity.this);
                dots[i].setText(Html.fromHtml(getString(R.string.dot)));
                dots[i].setTextSize(40);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(10, 0, 10, 0);
                dots[i].setLayoutParams(params);
                dots[i].setGravity(Gravity.CENTER);
                // Only the dot whose index equals idx is colored. With 4 headlines and idx 2, dots
                // 0, 1 and 3 are gray. An idx outside 0 to size−1 leaves every dot gray.
                if (i != idx)
                    dots[i].setTextColor(ContextCompat.getColor(MagazineActivity.this, R.color.soft_gray));
                else
                    dots[i].setTextColor(ContextCompat.getColor(MagazineActivity.this, SettingsManager.getInstance(MagazineActivity.this).getTheme().equals("dark_theme") ? R.color.orange:R.color.blue));
                dotsLayout.addView(dots[i]);
            }

        }
    }

    /**
     * Takes a parcelled Data under the key "news_data" and feeds it into deliverData, the same
     * path a network response takes.
     */
    @SuppressLint("RestrictedApi")
    public class NewsReceiver extends ResultReceiver {

        @SuppressLint("RestrictedApi")
        public NewsReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {

            Data data = resultData.getParcelable("news_data");
            deliverData(data);

        }
    }

        /**
         * Gives the headline pager one NewsFragment per item in the list it was given. getCount
         * reads the list's size on every call, so items appended to that list show up after
         * notifyDataSetChanged.
         */
        public class HeadlinesPagerAdapter extends FragmentStatePagerAdapter {
        public List<News> items;

        public HeadlinesPagerAdapter(FragmentManager fragmentManager, List<News> items) {
            super(fragmentManager);
            this.items = items;
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            // Exceptions thrown while the fragment manager commits page changes are recorded and
            // swallowed, so the pager keeps running instead of crashing the activity.
            try {
                super.finishUpdate(container);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each page. FragmentStatePagerAdapter saves and removes
            // pages that fall outside the offscreen limit.
            return NewsFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Returns the items of list not yet in seenNews, keeping their order, and then marks them as
     * seen. Matching uses News equality. Because seenNews is updated only after the loop, two
     * equal items in the same input list both pass.
     */
    public ArrayList getFilteredNews(ArrayList<News> list) {
        ArrayList returnList = new ArrayList();
        for (News item : list) {
            if (!seenNews.contains(item)) {
                returnList.add(item);
            }
        }
        this.seenNews.addAll(returnList);
        return returnList;
    }

    /**
     * The single entry point for new data, used by the network callback and by NewsReceiver.
     */
    public void deliverData(Data resultData) {

        applyData(resultData);
    }

    public final void applyData(Data resultData) {

        // A null body is ignored here (loadNews tells it): page does not move, and the next
        // scroll trigger asks for the same page again.
        if (resultData != null) {

            loader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Judged on the raw response before filtering. A page whose items were all seen before
            // still keeps hasMore true, while an empty page ends paging.
            hasMore = resultData.getNewsList().size() > 0;

            // skip news that were already added
            getMagazineData().getHeadlines().addAll(getFilteredNews(resultData.getHeadlines()));
            // Headlines are filtered before the news list and seenNews is shared. So an item that
            // arrives in both lists at once appears only in the headline pager, not as a card.
            getMagazineData().getNewsList().addAll(getFilteredNews(resultData.getNewsList()));
            getMagazineData().getBonusList1().addAll(getFilteredNews(resultData.getBonusList1()));
            getMagazineData().getBonusList2().addAll(getFilteredNews(resultData.getBonusList2()));

            // A full refresh also rebinds position 0, which refreshes the headline pager and
            // redraws its dots.
            adapter.notifyDataSetChanged();

            // After the first response, page is 2, so the next trigger asks for page 2.
            page++;
        }
    }

    public Data getMagazineData() {
        return data;
    }

    /**
     * Builds the query from the current page, categories and optional ids, and sends it with the
     * current user's headers. The answer arrives later through the callback, not through a return
     * value.
     */
    public final void loadNews() {

        PepService service = PepServiceGenerator.createService(PepService.class);

        Map<String, String> map = new HashMap<String, String>();

        // page is set to 1 in onCreate and only ever incremented, so in the code shown the p
        // parameter is always sent.
        if (page != 0)
            map.put("p", String.valueOf(page));
        map.put("t", "magazine");
        map.put("c", categories);

        if (newsIds != null) {
            map.put("ids", newsIds);
        }

        map.put("dt", "light");

        Call<Data> call = service.fetchNews(User.getCurrentUser(MagazineActivity.this).getHeaders(), map);
        // Set before enqueue, so a bind that happens before the answer arrives finds loading true
        // and does not send a duplicate request.
        loading = true;

        // the request URL is formatted but not used
        if (User.getCurrentUser(MagazineActivity.this).isDevelopment())
            String.format("CALL: %s", call.request().url().toString());

        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread, so they can touch views and the paging fields directly.
        call.enqueue(new Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                loading = false;
                Data data = response.body();
                // deliverData runs even for a null body, because applyData itself ignores null.
                // The error toast then follows separately.
                deliverData(data);
                // an error answer has no body, and is told as a failure is
                if (data == null) {
                    showLoadError();
                }
            }

            // page and hasMore stay as they were, so the next scroll trigger asks for the same
            // page again.
            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                loading = false;
                t.printStackTrace();
                showLoadError();
            }
        });

    }

    public boolean hasMoreToLoad() {
        // Reflects only the last non-null response. Failures and null bodies leave it unchanged.
        return hasMore;
    }

    /** The loader goes, and a toast tells that the magazine could not be loaded. */
    public void showLoadError() {
        loader.setVisibility(View.GONE);
        Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_LONG).show();
    }

    public void requestNextPage() {
        // Drops the request while one is in flight. The trigger fires again only when that exact
        // card is bound again.
        if (!loading) {
            loadNews();
        }
    }

}

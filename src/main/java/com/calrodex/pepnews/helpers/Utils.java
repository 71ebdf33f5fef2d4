/*
 * Static helpers, grouped by job. Text heuristics classify a line as a title, a quote or a
 * description that repeats the article body, and shorten text at word boundaries with a three-dot
 * marker. Lookups map category, locale and source keys to labels, colors, drawables, favicons and
 * per-source integers. Other helpers format localized messages and times, and cover typefaces,
 * Picasso image loading, tab enabling, toolbar height and recursive file deletion. The only shared
 * state is the two typeface caches that getTypeface fills lazily and the three SimpleDateFormat
 * objects reused by formatTime and formatTimeForWidget. getDisplaySource, getSourceFavicon and
 * getSourceHourlyAverage each keep their own key list with a different fallback (the raw key, a
 * generic icon, 0), so a new source needs an entry in each.
 */
package com.calrodex.pepnews.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.calrodex.pepnews.R;
import com.calrodex.pepnews.models.News;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and callers use the class without an instance. Mutable shared state is
 * limited to the typeface caches and date formats declared below.
 */
public class Utils {
    public static final String TAG = "Utils";

    /**
     * Keys accepted by getTypeface. They serve as cache keys and switch labels, not asset paths:
     * getTypeface maps each one to a font file on modern devices and to a system typeface on
     * legacy ones. A new key needs a case in each of the three switches there, otherwise it
     * resolves to Typeface.DEFAULT.
     */
    public static final String TYPEFACE_REGULAR = "typeface_roboto_condensed_regular";
    public static final String TYPEFACE_BOLD = "typeface_roboto_condensed_bold";
    public static final String TYPEFACE_ITALIC = "typeface_roboto_condensed_italic";
    public static final String TYPEFACE_HEADLINER45 = "typeface_headliner45";

    /**
     * Filled lazily by getTypeface, one entry per requested key, on the branch where
     * DeviceInfo.isModernVersion() is true. Nothing in this class removes entries. Later calls
     * with the same key reuse the stored Typeface instead of reading the asset again.
     */
    public static Map<String, Typeface> modernTypefaceCache = new HashMap<>();
    /**
     * Counterpart of modernTypefaceCache for the legacy branch; it only ever holds system
     * typefaces. The two maps are independent, so the same key can have a different entry in each.
     */
    public static Map<String, Typeface> legacyTypefaceCache = new HashMap<>();

    /**
     * Day-only pattern (day, unpadded month, four-digit year), used by formatTime purely for
     * equality. Two instants format to the same string exactly when they fall on the same calendar
     * day in the default time zone.
     */
    public static SimpleDateFormat dateKeyFormat = new SimpleDateFormat("dd-M-yyyy");
    /**
     * Hour and minute in 24-hour form followed by a literal h; the quoted 'h' is text, not the
     * hour letter. Five past two in the afternoon prints as 14:05h. formatTimeForWidget and both
     * relative branches of formatTime share it.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm'h'");
    /**
     * Fallback pattern for formatTime when the date is neither today nor yesterday. It prints a
     * two-digit day and an unpadded month, each followed by a dot, then a slash separator and the
     * same clock form as timeFormat.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.M. / HH:mm'h'");

    /**
     * Treats null and the zero-length string as empty. A string made only of spaces counts as
     * non-empty here.
     */
    public static boolean isEmpty(String text) {
        return ((text == null) || (text.isEmpty()));
    }

    /**
     * Decides whether a description merely repeats the start of the article body by comparing up
     * to the first 30 characters of each, ignoring case. Both arguments must be non-null, since a
     * null throws on the first method call made on it. A 50-character description whose first 30
     * characters match the first 30 of a 2000-character body gives true. A 10-character
     * description matches only a body that is exactly those 10 characters, because the body is
     * still cut to 30.
     */
    public static boolean isDescriptionSameAsBeginningOfArticle(String description, String body) {
        // Any description ending in three dots, the marker that adaptDescription and adaptTitle
        // append, returns false before any comparison, whatever its opening says.
        if (description.endsWith("...")) return false;

        int prefixLength = 30;

        // Each side is cut independently, and a side of 30 characters or fewer is compared whole.
        // A match therefore requires equal lengths up to the 30-character window.
        if (description.length() > prefixLength) description = description.substring(0, prefixLength);

        if (body.length() > prefixLength) body = body.substring(0, prefixLength);

        if (description.equalsIgnoreCase(body)) {
            return true;
        }

        return false;
    }

    /**
     * Heuristic for whether a line reads as a headline. The length limit depends on the last
     * character: up to 40 characters for ordinary text, up to 120 for text ending in a question
     * mark. Text opening with either of two spellings of a lowercase prefix, a dash, a double
     * quote or a single quote is then rejected. Those three punctuation openings are exactly what
     * isQuote accepts, so no string passes both methods. A null argument throws.
     */
    public static boolean isTitle(String title) {
        // A 41-character line without a question mark fails here. A 100-character line ending in
        // '?' passes this check and the next one. A 121-character question fails the next check.
        if ((title.length() > 40) && (!title.endsWith("?"))) return false;
        if ((title.length() > 120) && (title.endsWith("?"))) return false;
        // The text is lowercased before the prefix test, so the prefix matches in any letter case
        // and in either spelling.
        if ((title.toLowerCase().startsWith("pise"))||(title.toLowerCase().startsWith("pi\u0161e"))) return false;
        if (title.startsWith("-")) return false;
        if (title.startsWith("\"")) return false;
        if (title.startsWith("'")) return false;

        return true;
    }

    /**
     * True when the text opens with a dash, a double quote or a single quote. No trimming is done,
     * so leading whitespace makes the result false. A null argument throws.
     */
    public static boolean isQuote(String title) {
        if (title.startsWith("-")) return true;
        if (title.startsWith("\"")) return true;
        if (title.startsWith("'")) return true;

        return false;
    }

    /**
     * Shortens a description longer than 120 characters to whole words followed by three dots;
     * text of 120 characters or fewer comes back unchanged. Words are taken greedily while the
     * buffer plus the next word stays under 120. Example with ten-character words: after ten words
     * the buffer holds 110 characters including a trailing space. The eleventh word would make
     * 120, so the buffer is kept and its trailing space dropped, giving 109 characters, or 112
     * with the dots.
     */
    public static String adaptDescription(String description) {
        int maxLength = 120;

        if (description.length() > maxLength) {
            try {
                // Splitting on single whitespace characters turns each run of two or more spaces,
                // tabs or newlines into empty tokens. Those tokens are skipped below, so the
                // rebuilt text has single spaces. If the collapsed words never reach the limit,
                // for example because much of the length was whitespace, the loop ends without the
                // else branch and the original text is returned untouched.
                String[] words = description.split("\\s");
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    // Empty tokens come from adjacent whitespace or leading whitespace. Skipping
                    // them stops them from consuming the length budget, and this is the one
                    // behavioural difference from adaptTitle.
                    if (words[i].isEmpty()) continue;

                    // The candidate omits the space that would follow the word. A word therefore
                    // fits when it ends before position 120, even though the appended buffer then
                    // carries one extra trailing space.
                    String candidate = result.toString() + words[i];

                    if (candidate.length() < maxLength) {
                        result.append(words[i] + " ");
                    } else {
                        // An empty buffer here means the very first word already reaches 120
                        // characters. The original text is then kept and hard-cut mid-word at 120
                        // characters below.
                        if (result.toString().length() > 0) {
                            description = result.toString();
                        }

                        int length = maxLength;
                        // A non-empty buffer always ends with the space appended after its last
                        // word, so cutting one character removes exactly that space. Only the
                        // original over-long text can exceed the limit at this point, and it gets
                        // the plain 120-character cut. The text before the dots is therefore at
                        // most 120 characters.
                        if (description.length() <= maxLength) length = description.length() - 1;

                        description = description.substring(0, length);

                        int lengthWithoutLastChar = description.length() - 1;
                        // One trailing comma is removed so it does not sit directly before the
                        // dots; the length guard leaves at least two characters. Other trailing
                        // punctuation is kept as it is.
                        if (description.length() > 2 && description.endsWith(",")) {
                            description = description.substring(0, lengthWithoutLastChar);
                        }

                        // The marker is appended only on this truncating path, after which the
                        // loop stops. Inputs of 120 characters or fewer never reach it.
                        description += "...";
                        break;
                    }
                }
            } catch (Exception e) {
                // A runtime failure in the split or substring calls is reported to Crashlytics as
                // a non-fatal exception. The method then returns the text as it stood when the
                // failure happened, without dots.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        return description;
    }

    /**
     * Same greedy word-boundary shortening as adaptDescription, with a caller-chosen limit instead
     * of 120. Empty tokens from repeated whitespace are not skipped here, so each one adds a lone
     * space and uses budget. Example with limit 20 and 'Breaking news from the capital' (30
     * characters): the buffer grows to 'Breaking news from ' (19). Adding 'the' would make 22, so
     * the buffer is kept, its trailing space cut, and the result is 'Breaking news from...'.
     */
    public static String adaptTitle(String title, int maxLength) {
        if (title.length() > maxLength) {
            try {
                String[] words = title.split("\\s");
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    String candidate = result.toString() + words[i];

                    if (candidate.length() < maxLength) {
                        result.append(words[i] + " ");
                    } else {
                        if (result.toString().length() > 0) {
                            title = result.toString();
                        }

                        // If no word fit, the title is the original and is cut at exactly
                        // maxLength characters, mid-word; otherwise the buffer's trailing space is
                        // dropped. A limit of 0 turns any non-empty title into just the three
                        // dots. A negative limit makes substring throw, and the catch below
                        // returns the title unchanged.
                        int length = maxLength;
                        if (title.length() <= maxLength) length = title.length() - 1;

                        title = title.substring(0, length);

                        int lengthWithoutLastChar = title.length() - 1;
                        if (title.length() > 2 && title.endsWith(",")) {
                            title = title.substring(0, lengthWithoutLastChar);
                        }

                        title += "...";
                        break;
                    }
                }
            } catch (Exception e) {
                // As in adaptDescription, the failure is recorded as non-fatal and the title is
                // returned as it stood, without dots.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        return title;
    }

    /**
     * Share text is the URL, one blank line, then the localized footer string. The URL is
     * concatenated as is, so a null URL becomes the literal text null.
     */
    public static String getShareMessage(Context context, String url) {
        String finalMessage = url + "\n\n";
        finalMessage += context.getString(R.string.share_footer);

        return finalMessage;
    }

    /**
     * Produces the same URL, blank-line and footer layout as getShareMessage.
     */
    public static String getShareMultimediaMessage(Context context, String url) {
        String finalMessage = url + "\n\n";
        finalMessage += context.getString(R.string.share_footer);

        return finalMessage;
    }

    /**
     * Enables or disables user interaction with every tab of a TabLayout by working on the tab
     * views directly. It relies on the first child of the TabLayout being the LinearLayout that
     * holds one view per tab. If that child were another type, the cast would throw
     * ClassCastException.
     */
    public static void setTabLayoutEnabled(TabLayout tabLayout, boolean enabled) {
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setEnabled(enabled);
        // Disabling a ViewGroup does not stop clicks on its children, so each tab view's clickable
        // flag is set as well. Re-enabling makes every tab clickable, including any that were not
        // clickable before.
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(enabled);
        }
    }

    /**
     * Returns a cached Typeface for one of the TYPEFACE_ keys, resolving it on first use.
     * DeviceInfo.isModernVersion() is checked on every call and picks both the cache and the
     * resolution rule: modern devices load font files from the app's assets, others get system
     * typefaces. Unknown keys yield Typeface.DEFAULT on both branches, and that default is cached
     * under the unknown key. A null key throws, because switching on a null String throws
     * NullPointerException.
     */
    public static Typeface getTypeface(Context context, String typefaceKey) {
        Typeface typeface = null;

        if (DeviceInfo.isModernVersion()) {
            typeface = modernTypefaceCache.get(typefaceKey);

            if (typeface == null) {
                // The regular, bold and italic keys share the fonts/Montserrat- prefix and differ
                // only in the file suffix. TYPEFACE_REGULAR resolves to
                // fonts/Montserrat-Regular.ttf and TYPEFACE_ITALIC to the MediumItalic file.
                // TYPEFACE_HEADLINER45 replaces the whole path.
                String fontPath = "fonts/Montserrat-";
                switch (typefaceKey) {
                    case TYPEFACE_REGULAR: fontPath += "Regular.ttf"; break;
                    case TYPEFACE_BOLD: fontPath += "Bold.ttf"; break;
                    case TYPEFACE_ITALIC: fontPath += "MediumItalic.ttf"; break;
                    case TYPEFACE_HEADLINER45: fontPath = "fonts/headliner45.ttf"; break;
                    // An unknown key leaves the path null. The second switch never reads it in
                    // that case, because its default branch does not touch the assets.
                    default: fontPath = null;
                }

                // The case list mirrors the one above. A key added only to the first switch would
                // fall to Typeface.DEFAULT here and its path would be ignored.
                switch (typefaceKey) {
                    case TYPEFACE_REGULAR:
                    case TYPEFACE_BOLD:
                    case TYPEFACE_ITALIC:
                    case TYPEFACE_HEADLINER45: typeface = Typeface.createFromAsset(context.getAssets(), fontPath); break;
                    default: typeface = Typeface.DEFAULT;
                }

                // The result is stored for either outcome, including the DEFAULT fallback, so a
                // repeated unknown key costs only a map lookup.
                modernTypefaceCache.put(typefaceKey, typeface);
            }
        } else {
            // Legacy devices never touch assets. Regular and italic both map to the plain system
            // default, while bold and the headliner key map to the system bold face.
            typeface = legacyTypefaceCache.get(typefaceKey);

            if (typeface == null) {
                switch (typefaceKey) {
                    case TYPEFACE_REGULAR: typeface = Typeface.DEFAULT; break;
                    case TYPEFACE_BOLD: typeface = Typeface.DEFAULT_BOLD; break;
                    case TYPEFACE_ITALIC: typeface = Typeface.DEFAULT; break;
                    case TYPEFACE_HEADLINER45: typeface = Typeface.DEFAULT_BOLD; break;
                    default: typeface = Typeface.DEFAULT;
                }

                legacyTypefaceCache.put(typefaceKey, typeface);
            }
        }

        return typeface;
    }

    /**
     * Maps a category key to its localized hint text through string resources. Only the nine
     * listed keys are recognised. Any other key returns null, including nightlife, which
     * getCategoryColor does handle, so callers have to check for null. A null key throws
     * NullPointerException from the switch.
     */
    public static String getHintCategoryText(Context context, String categoryKey) {
        switch (categoryKey) {
            case "novosti": return context.getString(R.string.hint_category_general);
            case "biznis": return context.getString(R.string.hint_category_business);
            case "sport": return context.getString(R.string.hint_category_sport);
            case "sci-tech": return context.getString(R.string.hint_category_scitech);
            case "auto": return context.getString(R.string.hint_category_automobili);
            case "showbiz": return context.getString(R.string.hint_category_showbiz);
            case "lifestyle": return context.getString(R.string.hint_category_lifestyle);
            case "fun": return context.getString(R.string.hint_category_fun);
            case "junk": return context.getString(R.string.hint_category_junk);
            default: return null;
        }
    }

    /**
     * Joins three localized paragraphs with a blank line between neighbours and nothing after the
     * last: part one, blank line, part two, blank line, part three.
     */
    public static String getTooManySourcesMessage(Context context) {
        String[] messages = {context.getString(R.string.message_too_many_sources_warning_part_1), context.getString(R.string.message_too_many_sources_warning_part_2), context.getString(R.string.message_too_many_sources_warning_part_3)};

        StringBuilder tooManySourcesMessage = new StringBuilder();
        // The last-index test is what prevents a trailing separator. getAboutUsMessage writes out
        // the same join again.
        for (int i=0; i<messages.length; i++) {
            if (i == messages.length - 1) {
                tooManySourcesMessage.append(messages[i]);
            } else {
                tooManySourcesMessage.append(messages[i] + "\n\n");
            }
        }

        return tooManySourcesMessage.toString();
    }

    /**
     * Builds update notes from a fixed list of localized parts, which here holds one. With no
     * parts the output is a generic bug-fix string. With one non-empty part it is that part
     * verbatim. Otherwise each non-empty part becomes a line starting with a dash and ending in a
     * newline. If the single part's resource string is empty, the last branch runs, skips it and
     * returns an empty string. Adding a second part switches the output to the dashed layout.
     */
    public static String getUpdateInfoMessage(Context context) {
        StringBuilder updateInfoMessage = new StringBuilder();

        String updatePart_72 = context.getString(R.string.update_part_72);
        String[] messages = {updatePart_72};

        ArrayList<String> messagesList = new ArrayList<>(Arrays.asList(messages));

        if (messagesList.isEmpty()) {
            updateInfoMessage.append(context.getString(R.string.update_bug_fix));
        } else if (messagesList.size() == 1 && !messagesList.get(0).isEmpty()) {
            updateInfoMessage.append(messagesList.get(0));
        } else {
            // Empty parts are dropped one by one. A list of two parts where one is empty still
            // yields a single dashed line, unlike the one-part branch, which prints its text
            // without a dash.
            for (String message : messagesList) {
                if (!message.isEmpty()) {
                    updateInfoMessage.append("- " + message + "\n");
                }
            }
        }

        return updateInfoMessage.toString();
    }

    /**
     * Formats only the clock time, with no date, using the shared timeFormat pattern.
     */
    public static String formatTimeForWidget (Date date) {
        return timeFormat.format(date);
    }

    /**
     * Formats a time relative to the device's current date. The same calendar day gives the
     * localized today template filled with the clock time, the previous day gives the yesterday
     * template, and anything else gives the full day, month and time. Days are compared through
     * dateKeyFormat strings, so the test follows the calendar, not a 24-hour window. A time at
     * 23:50 the previous evening counts as yesterday even when it was ten minutes ago.
     */
    public static String formatTime(Context context, Date date) {
        String formattedDate = "";

        Date currentDate = new Date();

        // Both sides go through the same format object and default time zone, so equal keys mean
        // the same local calendar day.
        if (dateKeyFormat.format(date).equals(dateKeyFormat.format(currentDate))) {
            formattedDate = String.format(context.getString(R.string.time_today_at), timeFormat.format(date));
        } else if (dateKeyFormat.format(new Date(date.getTime() + (DateUtils.DAY_IN_MILLIS))).equals(dateKeyFormat.format(currentDate))) {
            // Reached when the date moved forward by DateUtils.DAY_IN_MILLIS (86,400,000 ms) lands
            // on today's key. Future dates, and dates two or more days back, fall through to the
            // full format below.
            formattedDate = String.format(context.getString(R.string.time_yesterday_at), timeFormat.format(date));
        } else {
            formattedDate = dateTimeFormat.format(date);
        }

        return formattedDate;
    }

    /**
     * Chooses among four localized templates by article count and inserts the count as a string.
     * Counts above 100 use a fixed template. Among the rest, counts ending in 1 except 11 use the
     * singular template, and counts ending in 2, 3 or 4 except 12 to 14 use the first plural.
     * Every other count, including 0, negatives, 5 to 20 and 100, uses the second plural. So 21
     * gives the singular, 23 the first plural, 13 and 100 the second plural, and 101 the over-100
     * template.
     */
    public static String formatUpdateInfoMessage(Context context, int articlesCount) {
        String message = null;

        // The over-100 test comes first, so 101 or any larger count never reaches the ending-digit
        // lists, which stop at 94.
        if (articlesCount > 100) {
            message = context.getString(R.string.news_update_100);
        } else if (articlesCount == 1 || articlesCount == 21 || articlesCount == 31 || articlesCount == 41 || articlesCount == 51 || articlesCount == 61 || articlesCount == 71 || articlesCount == 81 || articlesCount == 91) {
            // The count is already a String from String.valueOf, so the template's placeholder
            // must be a string specifier. A numeric specifier would make String.format throw
            // IllegalFormatConversionException.
            message = String.format(context.getString(R.string.news_update_singular), String.valueOf(articlesCount));
        } else if (articlesCount == 2 || articlesCount == 22 || articlesCount == 32 || articlesCount == 42 || articlesCount == 52 || articlesCount == 62 || articlesCount == 72 || articlesCount == 82 || articlesCount == 92 || articlesCount == 3 || articlesCount == 23 || articlesCount == 33 || articlesCount == 43 || articlesCount == 53 || articlesCount == 63 || articlesCount == 73 || articlesCount == 83 || articlesCount == 93 || articlesCount == 4 || articlesCount == 24 || articlesCount == 34 || articlesCount == 44 || articlesCount == 54 || articlesCount == 64 || articlesCount == 74 || articlesCount == 84 || articlesCount == 94) {
            message = String.format(context.getString(R.string.news_update_plural_1), String.valueOf(articlesCount));
        } else {
            message = String.format(context.getString(R.string.news_update_plural_2), String.valueOf(articlesCount));
        }

        return message;
    }

    /**
     * Fills the update-available template with the version name as the first argument and the
     * version code as the second; both are passed as strings.
     */
    public static String getUpdateAvailableMessage(Context context, String versionName, String versionCode) {
        return String.format(context.getString(R.string.message_update_available), versionName, versionCode);
    }

    /**
     * Resolves a category key to a color int from resources. Each key is compared with the literal
     * on the left, so a null key does not throw and, like any unknown key, falls through to a
     * neutral gray whose shade depends on the theme setting. This method recognises nightlife,
     * which getCategoryDrawable and getHintCategoryText do not.
     */
    public static int getCategoryColor(Context context, String categoryKey) {
        if ("novosti".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryGeneral);
        } else if ("auto".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryAuto);
        } else if ("biznis".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryBusiness);
        } else if ("junk".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryJunk);
        } else if ("showbiz".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryShowbiz);
        } else if ("sport".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategorySport);
        } else if ("sci-tech".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryTech);
        } else if ("lifestyle".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryLifestyle);
        } else if ("fun".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryFun);
        } else if ("nightlife".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.colorCategoryNightlife);
        }

        // Fallback shade is soft_gray when SettingsManager reports the dark_theme value and
        // hard_gray for any other theme string. The theme is read on each fallback call, so a
        // theme change shows up on the next call with nothing to reset.
        if (SettingsManager.getInstance(context).getTheme().equals("dark_theme")) {
            return ContextCompat.getColor(context, R.color.soft_gray);
        }

        return ContextCompat.getColor(context, R.color.hard_gray);
    }

    /**
     * Text color to go with a category: showbiz and fun get light_dark, and every other key, null
     * included, gets light_gray.
     */
    public static int getCategoryTextColor(Context context, String categoryKey) {
        if ("showbiz".equals(categoryKey) || "fun".equals(categoryKey)) {
            return ContextCompat.getColor(context, R.color.light_dark);
        }

        return ContextCompat.getColor(context, R.color.light_gray);
    }

    /**
     * Returns the illustration drawable for a category key. Null and unlisted keys, nightlife
     * among them, get a theme-dependent fallback instead.
     */
    public static Drawable getCategoryDrawable(Context context, String categoryKey) {
        if ("novosti".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_general);
        } else if ("auto".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_automobili);
        } else if ("biznis".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_business);
        } else if ("junk".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_junk);
        } else if ("fun".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_fun);
        } else if ("showbiz".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_show);
        } else if ("sport".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_sport);
        } else if ("sci-tech".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_tech);
        } else if ("lifestyle".equals(categoryKey)) {
            return AppCompatResources.getDrawable(context, R.drawable.category_lifestyle);
        }

        // Same dark_theme test as getCategoryColor, choosing between the dark and light
        // screen_update drawables.
        if (SettingsManager.getInstance(context).getTheme().equals("dark_theme")) {
            return AppCompatResources.getDrawable(context, R.drawable.screen_update_dark);
        }

        return AppCompatResources.getDrawable(context, R.drawable.screen_update_light);
    }

    public static void printLogs(String tag, String logs) {
        final int chunkSize = 1000;

        for (int i = 0; i <= logs.length() / chunkSize; i++) {
            int start = i * chunkSize;
            int end = (i + 1) * chunkSize;
            end = end > logs.length() ? logs.length() : end;
            logs.substring(start, end);
        }
    }

    /**
     * Only novosti is rewritten: to kronika when SettingsManager's user locale is hr, and to
     * hronika for any other locale. Every other key, null included, is returned unchanged, since
     * the comparison puts the literal first.
     */
    public static String getCategoryLocale (Context context, String categoryKey) {
        if ("novosti".equals(categoryKey)) {
            if (SettingsManager.getInstance(context).getUserLocale().equals("hr")) {
                return "kronika";
            } else {
                return "hronika";
            }
        }

        return categoryKey;
    }

    /**
     * Returns a country display name for the four supported locale IDs (ba, rs, hr, me) and an
     * empty string for anything else. A null ID throws from the switch. getLocaleImage accepts the
     * same four IDs.
     */
    public static String getCountryName(String localeID) {
        switch (localeID) {
            case "ba": return "Bosna i Hercegovina";
            case "rs": return "Srbija";
            case "hr": return "Hrvatska";
            case "me": return "Crna Gora";
        }

        return "";
    }

    /**
     * Turns an internal source key into the label shown to users. Null or empty keys return an
     * empty string before the switch, so unlike getSourceFavicon and getSourceHourlyAverage a null
     * argument does not throw. An unknown key is returned as is, so a new source shows its raw key
     * until a case is added here.
     */
    public static String getDisplaySource(String sourceKey) {
        if (sourceKey == null || sourceKey.isEmpty()) return "";

        // Matching is exact and case-sensitive. A key in different letter case falls to the
        // default branch and is shown raw.
        switch (sourceKey) {
            case "aljazeerabalkans": return "AlJazeera.net";
            case "avaz": return "Avaz.ba";
            case "bljesak": return "Bljesak.info";
            case "buka": return "6yka.com";
            case "depo": return "DEPO.ba";
            case "ekskluziva": return "Ekskluziva.ba";
            case "faktor": return "Faktor.ba";
            case "fokus": return "Fokus.ba";
            case "hayat": return "Hayat.ba";
            case "klix": return "Klix.ba";
            case "n1info": return "N1Info.com BH";
            case "nezavisne": return "Nezavisne.com";
            case "oslobodjenje": return "Oslobodjenje.ba";
            case "radiosarajevo": return "RadioSarajevo.ba";
            case "saff": return "Saff.ba";
            case "slobodnabosna": return "Slobodna-Bosna.ba";
            case "sourceba": return "source.ba";
            case "sportklub": return "SportKlub.rs";
            case "sportsport": return "SportSport.ba";
            case "vijestiba": return "Vijesti.ba";
            case "zurnal": return "Zurnal.info";
            case "filmofil": return "Filmofil.ba";
            case "sac": return "Sa-C.net";
            case "dnevnikba": return "Dnevnik.ba";
            case "scsport": return "SCSport.ba";
            case "tuzlanski": return "Tuzlanski.ba";
            case "haber": return "Haber.ba";
            case "capitalba": return "Capital.ba";
            case "hercegovinainfo": return "Hercegovina.info";
            case "cafeba": return "Cafe.ba";
            case "glassrpske": return "GlasSrpske.com";
            case "frontal": return "Frontal.ba";
            case "poskok": return "Poskok.info";
            case "sport1": return "sport1.ba";
            case "akta": return "Akta.ba";
            case "sopba": return "SOP.ba";
            case "alors": return "Alo";
            case "b92": return "B92.net";
            case "blicrs": return "Blic.rs";
            case "informer": return "Informer.rs";
            case "kurirrs": return "Kurir.rs";
            case "n1infors": return "N1Info.com RS";
            case "novostirs": return "Novosti.rs";
            case "opozicionar": return "Opozicionar.info";
            case "telegrafrs": return "Telegraf.rs";
            case "autonethr": return "Autonet.hr";
            case "autoportalhr": return "Autoportal.hr";
            case "balkangadgets": return "BalkanGadgets.com";
            case "bughr": return "Bug.hr";
            case "dnevnikhr": return "Dnevnik.hr";
            case "gloriahr": return "Gloria.hr";
            case "goalhr": return "Goal HR";
            case "horrorhr": return "HorrorHr.com";
            case "24satahr": return "24sata.hr";
            case "ictbusiness": return "ICTBusiness.info";
            case "indexhr": return "Index.hr";
            case "inverzija": return "Inverzija.net";
            case "jutarnjihr": return "Jutarnji.hr";
            case "mojfilmhr": return "Moj-Film.hr";
            case "n1infohr": return "N1Info.com HR";
            case "nethr": return "Net.hr";
            case "netokracija": return "Netokracija.com";
            case "pcchiphr": return "PCChip.hr";
            case "preporucamo": return "Preporucamo.com";
            case "serijala": return "Serijala";
            case "slobodnadalmacija": return "SlobodnaDalmacija.hr";
            case "sportarenahr": return "SportArena.hr";
            case "vecernjihr": return "Vecernji.hr";
            case "vidihr": return "Vidi.hr";
            case "atvbl": return "ATVBL.com";
            case "bhrt": return "BHRT.ba";
            case "ftv": return "Federalna.ba";
            case "rtrs": return "RTRS.tv";
            case "vecernjiba": return "Vecernji.ba";
            case "bebac": return "Bebac";
            case "mondors": return "Mondo.rs";
            case "mozzartsport": return "MozzartSport.rs";
            case "njuz": return "Njuz.net";
            case "noizz": return "Noizz.rs";
            case "opustenors": return "Opusteno.rs";
            case "sandzaklive": return "SandzakLive.rs";
            case "srbijadanas": return "SrbijaDanas.com";
            case "100postohr": return "100posto.hr";
            case "dnevnohr": return "Dnevno.hr";
            case "narodhr": return "Narod.hr";
            case "splitskidnevnik": return "SplitskiDnevnik.hr";
            case "telegramhr": return "Telegram.hr";
            case "tportalhr": return "tportal.hr";
            case "analitikame": return "Analitika.me";
            case "cdmme": return "CDM.me";
            case "vijestime": return "Vijesti.me";
            case "mondome": return "Mondo.me";
            case "antenam": return "AntenaM.net";
            case "cgfudbal": return "Cg-Fudbal.com";
            case "bankarme": return "Bankar.me";
            case "autoblogrs": return "AutoBlog.rs";
            case "rtsrs": return "RTS.rs";
            case "hrthr": return "HRT.hr";
            case "autoexclusive": return "AutoExclusive.rs";
            case "nacionalnaklasa": return "Nacionalna Klasa";
            case "autozonahr": return "Auto-zona.hr";
            case "hcl": return "HCL.hr";
            case "thebosniatimes": return "TheBosniaTimes.ba";
            case "aktuelnome": return "Aktuelno.me";
            case "netautors": return "NetAuto.rs";
            case "journalhr": return "Journal.hr";
            case "lupiga": return "Lupiga.com";
            case "poslovnipuls": return "PoslovniPuls.com";
            case "shehr": return "She.hr";
            case "savrsena": return "Savrsena.com";
            case "danasrs": return "Danas.rs";
            case "pinkrs": return "Pink.rs";
            case "hotsportrs": return "HotSport.rs";
            case "cureba": return "Cure.ba";
            case "tuzlainfo": return "TuzlaInfo.ba";
            case "zenitba": return "Zenit.ba";
            case "biznisinfo": return "BiznisInfo.ba";
            case "satroinfo": return "Satro.info";
            case "akosba": return "Akos.ba";
            case "bosonogacom": return "Bosonoga.com";
            case "srpskacafecom": return "SrpskaCafe.com";
            case "grudecom": return "Grude.com";
            case "betars": return "Beta.rs";
            case "espresors": return "Espreso.rs";
            case "ellers": return "Elle.rs";
            case "insidernet": return "Insajder.net";
            case "novimagazinrs": return "NoviMagazin.rs";
            case "politikars": return "Politika.rs";
            case "pravdars": return "Pravda.rs";
            case "pressonliners": return "PressOnline.rs";
            case "sportskers": return "Sportske.net";
            case "storyrs": return "Story.rs";
            case "svetplus": return "SvetPlus.com";
            case "svetrs": return "Svet.rs";
            case "tanjugrs": return "Tanjug.rs";
            case "vestionline": return "Vesti-Online.rs";
            case "advancehr": return "Advance.hr";
            case "ellehr": return "Elle.hr";
            case "expresshr": return "Express.hr";
            case "mobhr": return "Mob.hr";
            case "muzikahr": return "Muzika.hr";
            case "nacionalhr": return "Nacional.hr";
            case "poslovnihr": return "Poslovni.hr";
            case "storyhr": return "Story.hr";
            case "bitnonet": return "Bitno.net";
            case "dalmatinskiportalhr": return "Dalmatinski Portal";
            case "lidermedia": return "Lider.media";
            case "otvorenohr": return "Otvoreno.hr";
            case "dnevnors": return "Dnevno.rs";
            case "nedeljnikrs": return "Nedeljnik.rs";
            case "prvars": return "Prva.rs";
            case "zenskimagazinrs": return "Zenski magazin";
            case "zurnalrs": return "Zurnal.rs";
            case "doznajemocom": return "Doznajemo.com";
            case "fenaba": return "Fena";
            case "hercegtv": return "Herceg.tv";
            case "24satainfo": return "24sata.info";
            case "opcijanet": return "Opcija.net";
            case "srpskainfocom": return "SrpskaInfo.com";
            case "sportprimusba": return "SportPrimus.ba";
            case "fosmediame": return "FosMedia.me";
            case "kodexme": return "Kodex.me";
            case "rtcgme": return "RTCG";
            case "gloriars": return "Gloria.rs";
            case "hellomagazinrs": return "HelloMagazin.rs";
            case "luftikars": return "Luftika.rs";
            case "maxbetsportrs": return "MaxBetSport.rs";
            case "scandalrs": return "Scandal.rs";
            case "starmagazinrs": return "StarMagazin.rs";
            case "banjalukacom": return "BanjaLuka.com";
            case "banjalukanet": return "BanjaLuka.net";
            case "goalba": return "Goal BH";
            case "indikatorba": return "Indikator.ba";
            case "izdvojenoba": return "Izdvojeno.ba";
            case "mondoba": return "Mondo.ba";
            case "proautoba": return "ProAuto.ba";
            case "stavba": return "Stav.ba";
            case "sportskeba": return "Sportske.ba";
            case "tacnonet": return "Tacno.net";
            case "autografhr": return "Autograf.hr";
            case "cromodacom": return "CroModa.com";
            case "direktnohr": return "Direktno.hr";
            case "faktografhr": return "Faktograf.hr";
            case "geekhr": return "Geek.hr";
            case "novilisthr": return "NoviList.hr";
            case "podravskihr": return "Podravski.hr";
            case "zenahr": return "Zena.hr";
            case "bntvcom": return "BN TV";
            case "nemazabranjenihrs": return "NemaZabranjenih.rs";
            case "svetpoznatihrs": return "SvetPoznatih.rs";
            case "24onlineinfo": return "24online.info";
            case "analizirajba": return "Analiziraj.ba";
            case "atmahr": return "Atma.hr";
            case "automobilihr": return "Automobili.hr";
            case "azraba": return "Azra.ba";
            case "benchmarkrs": return "Benchmark.rs";
            case "besnopilers": return "BesnoPile.rs";
            case "bhindexcom": return "bh-index.com";
            case "bizlifers": return "Bizlife.rs";
            case "biznisba": return "Biznis.ba";
            case "bktvnewscom": return "BKTVnews.com";
            case "borbame": return "Borba.me";
            case "bportalba": return "BPortal.ba";
            case "cafehr": return "Cafe.hr";
            case "centralnaba": return "Centralna.ba";
            case "cliprs": return "Clip.rs";
            case "cropcnet": return "CroPc.net";
            case "dalmacijanewshr": return "DalmacijaNews.hr";
            case "divahr": return "Diva.hr";
            case "dominomagazincom": return "DominoMagazin.com";
            case "expresstabloidba": return "ExpressTabloid.ba";
            case "feminahr": return "Femina.hr";
            case "geopolitikanews": return "Geopolitika.news";
            case "gerilainfo": return "Gerila.info";
            case "grandonline": return "Grand.online";
            case "hbzvijesticom": return "HBZvijesti.com";
            case "headlinerrs": return "Headliner.rs";
            case "hiacomhr": return "HIA.com.hr";
            case "hrsvijetnet": return "HRSvijet.net";
            case "hrvatskadanascom": return "Hrvatska-danas.com";
            case "in4snet": return "IN4S.net";
            case "indexba": return "Index.ba";
            case "infosrpskaba": return "InfoSrpska.ba";
            case "inportalba": return "InPortal.ba";
            case "kamenjarcom": return "Kamenjar.com";
            case "kolektivme": return "Kolektiv.me";
            case "krstaricacom": return "Krstarica.com";
            case "liberalhr": return "Liberal.hr";
            case "maxportalhr": return "MaxPortal.hr";
            case "megavijesticom": return "MegaVijesti.com";
            case "mojautors": return "MojAuto.rs";
            case "monitorhr": return "Monitor.hr";
            case "mostarskiba": return "Mostarski.ba";
            case "nadlanucom": return "NaDlanu.com";
            case "nasatvba": return "NasaTV.ba";
            case "nogometplusnet": return "NogometPlus.net";
            case "noobba": return "Noob.ba";
            case "noviba": return "Novi.ba";
            case "novihorizontiba": return "NoviHorizonti.ba";
            case "patria": return "Patria";
            case "pcpressrs": return "PCPress.rs";
            case "pogledba": return "Pogled.ba";
            case "politikapluscom": return "PolitikaPlus.com";
            case "poslovnenovineba": return "PoslovneNovine.ba";
            case "priznajemhr": return "Priznajem.hr";
            case "profitirajhr": return "Profitiraj.hr";
            case "prvihr": return "Prvi.hr";
            case "pulsonliners": return "PulsOnline.rs";
            case "racunalocom": return "Racunalo.com";
            case "regionalnicom": return "Regionalni.com";
            case "republikars": return "Republika.rs";
            case "021rs": return "021.rs";
            case "rtvbudvame": return "RTVBudva.me";
            case "seebizba": return "Seebiz BH";
            case "seebizhr": return "Seebiz HR";
            case "seebizme": return "Seebiz ME";
            case "seebizrs": return "Seebiz RS";
            case "slobodnaevropaorg": return "SlobodnaEvropa.org";
            case "sportnethr": return "Sportnet.hr";
            case "srnars": return "Srna.rs";
            case "supersport365com": return "SuperSport365.com";
            case "swotba": return "SWOT.ba";
            case "teen385com": return "Teen385.com";
            case "tracaracom": return "Tracara.com";
            case "vrelegumers": return "VreleGume.rs";
            case "zadarskihr": return "Zadarski.hr";
            case "zenicainfoba": return "ZenicaInfo.ba";
            case "happytv": return "HappyTv";
            case "aacomba": return "Anadolu Agency";
            case "autopresshr": return "Autopress.hr";
            case "bhdijasporanet": return "BHDijaspora.net";
            case "bokanewsme": return "BokaNews.net";
            case "cenzolovkars": return "Cenzolovka.rs";
            case "cinba": return "CIN.ba";
            case "crnahronikainfo": return "Crna-Hronika.info";
            case "dalmacijadanashr": return "DalmacijaDanas.hr";
            case "dopmagazincom": return "DOP Magazin";
            case "faceba": return "FACE TV";
            case "fashionhr": return "Fashion.hr";
            case "24hba": return "24h.ba";
            case "hmsba": return "HMS.ba";
            case "ideshnet": return "Idesh.net";
            case "jabukatv": return "Jabuka.tv";
            case "lepaisrecnars": return "LepaiSrecna.rs";
            case "lepotaizdravljers": return "LepotaiZdravlje.rs";
            case "logicnocom": return "Logicno.com";
            case "onogostme": return "Onogost.me";
            case "regionalba": return "Regional.ba";
            case "reprezentacijaba": return "Reprezentacija.ba";
            case "rtlhr": return "RTL";
            case "rtvnprs": return "RTVNp.rs";
            case "tabloidba": return "Tabloid.ba";
            case "teenstarrs": return "Teenstar.rs";
            case "tipba": return "TIP.ba";
            case "tkportalba": return "TKPortal.ba";
            case "tvarenasportcom": return "TV ArenaSport";
            case "sportklubhr": return "Sportklub.hr";
            case "sportskacentralacom": return "SportskaCentrala.com";
            case "sportskevijesticom": return "SportskeVijesti.com";
            case "sputnikcomrs": return "Sputnik";
            case "standardcome": return "Standard.co.me";
            case "webtribuners": return "WebTribune.rs";
            case "zenicablogcom": return "ZenicaBlog.com";
            case "dwcombh": return "Deutsche Welle BH";
            case "dwcomhr": return "Deutsche Welle HR";
            case "dwcomrs": return "Deutsche Welle SR";
            case "novars": return "Nova.rs";
            case "direktnors": return "Direktno.rs";
            case "juznevesticom": return "JuzneVesti.com";
            case "ddlrs": return "DDL.rs";
            case "vipradarrs": return "VipRadar.rs";
            case "sandzakpressnet": return "SandzakPress.net";
            case "lovesensars": return "LoveSensa.rs";
            case "yumamacom": return "YuMama.com";
            case "citymagaziners": return "CityMagazine.rs";
            case "istinitocom": return "Istinito.com";
            case "inforadarba": return "InfoRadar.ba";
            case "istinomjerba": return "Istinomjer.ba";
            case "banjalucankecom": return "Banjalucanke.com";
            case "etrafikanet": return "ETrafika.net";
            case "dnevnilistba": return "Dnevni-list.ba";
            case "tntportalba": return "TNTPortal.ba";
            case "plbihba": return "PLBiH.ba";
            case "penalba": return "Penal.ba";
            case "magazinba": return "Magazin.ba";
            case "raportba": return "Raport.ba";
            case "srbininfo": return "Srbin.info";
            case "svetscandalrs": return "Svet-Scandal.rs";
            case "beogradnocucom": return "BeogradNocu.com";
            case "butasportrs": return "ButaSport.rs";
            case "glasjavnostirs": return "Glas-javnosti.rs";
            case "graziars": return "Grazia.rs";
            case "idjtvcom": return "IDJTV.com";
            case "luxlifers": return "LuxLife.rs";
            case "meridianbetsportrs": return "MeridianBetSport.rs";
            case "objektivrs": return "Objektiv.rs";
            case "stvarukusars": return "StvarUkusa.rs";
            case "wannabemagazinecom": return "WannabeMagazine.com";
            case "germanijakhr": return "Germanijak.hr";
            case "hntvhr": return "Hrvatska nogometna TV";
            case "metroportalhr": return "Metro-portal.hr";
            case "nacionalnohr": return "Nacionalno.hr";
            case "newsbarhr": return "Newsbar.hr";
            case "sensahr": return "Sensa.hr";
            case "totalinfohr": return "Totalinfo.hr";
            case "tribunhr": return "Tribun.hr";
            case "abcportalinfo": return "ABCPortal.info";
            case "aloonlineba": return "AloOnline.ba";
            case "bildba": return "Bild.ba";
            case "detektorba": return "Detektor.ba";
            case "ekapijacom": return "Ekapija.com";
            case "ekapijacomba": return "Ekapija.com BA";
            case "ekapijacomme": return "Ekapija.com ME";
            case "golba": return "Gol.ba";
            case "istragaba": return "Istraga.ba";
            case "meridianbetsportba": return "MeridianBetSport.ba";
            case "pressmediaba": return "PressMedia.ba";
            case "rtvslonba": return "RTVSlon.ba";
            case "startbihba": return "StartBiH.ba";
            case "24sedamrs": return "24sedam.rs";
            case "euronewsrs": return "EuroNews.rs";
            case "indeksonliners": return "IndeksOnline.rs";
            case "krugrs": return "Krug.rs";
            case "nportalrs": return "NPortal.rs";
            case "pescaniknet": return "Pescanik.net";
            case "redportalrs": return "RedPortal.rs";
            case "telesportrs": return "Telesport.rs";
            case "fenixmagazinde": return "Fenix-Magazin.de";
            case "glasistrehr": return "GlasIstre.hr";
            case "mirovinahr": return "Mirovina.hr";
            case "startnewshr": return "StartNews.hr";
            case "zagrebancijacom": return "Zagrebancija.com";
            case "dancome": return "Dan.co.me";
            case "indeksonlineme": return "IndeksOnline.me";
            case "minanews": return "Mina.news";
            case "pobjedame": return "Pobjeda.me";
            case "nightlife": return "Sve galerije";
            case "beogradnocu": return "BeogradNocu";
            case "bhclubbing": return "BHClubbing";
            case "clubzonehr": return "ClubZone";
            case "ekskluziva-nl": return "Ekskluziva";
            case "klix-nl": return "KlixNightlife";
            case "tulumarka": return "Tulumarka";
            case "novisadnocu": return "NoviSadNocu";
            case "urbanbug": return "UrbanBug";
            // Unknown keys echo back the input, which is never null here because null was handled
            // before the switch.
            default: return sourceKey;
        }
    }

    /**
     * True when the whole string parses as a decimal int with an optional sign inside the int
     * range. False for null, empty text, surrounding spaces, decimals and out-of-range values:
     * 2147483647 gives true, 2147483648 gives false.
     */
    public static boolean isNumber(String number) {
        try {
            Integer.parseInt(number);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Maps a source key to its favicon drawable resource. Some keys share one icon, either through
     * grouped cases falling through to a common return or by naming another key's icon directly.
     * Keys without an icon, including the explicitly listed tabloidba, get the generic
     * notification icon. A null key throws from the switch.
     */
    @SuppressLint("NewApi")
    public static int getSourceFavicon(String source) {
        // Case labels with no statement, such as the ekskluziva pair, fall through to the next
        // return. Inserting a case with its own return between a grouped label and the shared
        // return would give the grouped key the new icon.
        switch (source) {
            case "akta": return R.drawable.favicon_akta;
            case "aljazeerabalkans": return R.drawable.favicon_aljazeera;
            case "alors": return R.drawable.favicon_alors;
            case "autonethr": return R.drawable.favicon_autonethr;
            case "autoportalhr": return R.drawable.favicon_autoportalhr;
            case "avaz": return R.drawable.favicon_avaz;
            case "b92": return R.drawable.favicon_b92;
            case "balkangadgets": return R.drawable.favicon_balkangadgets;
            case "beogradnocu": return R.drawable.favicon_beogradnocu;
            case "bhclubbing": return R.drawable.favicon_bhclubbing;
            case "bughr": return R.drawable.favicon_bug;
            case "blicrs": return R.drawable.favicon_blic;
            case "bljesak": return R.drawable.favicon_bljesak;
            case "buka": return R.drawable.favicon_buka;
            case "cafeba": return R.drawable.favicon_cafeba;
            case "capitalba": return R.drawable.favicon_capitalba;
            case "clubzonehr": return R.drawable.favicon_clubzone;
            case "depo": return R.drawable.favicon_depo;
            case "dnevnikba": return R.drawable.favicon_dnevnikba;
            case "dnevnikhr": return R.drawable.favicon_dnevnikhr;
            case "ekskluziva":
            case "ekskluziva-nl": return R.drawable.favicon_ekskluziva;
            case "faktor": return R.drawable.favicon_faktor;
            case "filmofil": return R.drawable.favicon_filmofil;
            case "fokus": return R.drawable.favicon_fokus;
            case "frontal": return R.drawable.favicon_frontal;
            case "glassrpske": return R.drawable.favicon_glassrpske;
            case "gloriahr": return R.drawable.favicon_gloria;
            case "goalhr": return R.drawable.favicon_goalhr;
            case "haber": return R.drawable.favicon_haber;
            case "hayat": return R.drawable.favicon_hayat;
            case "hercegovinainfo": return R.drawable.favicon_hercegovinainfo;
            case "horrorhr": return R.drawable.favicon_horrorhr;
            case "24satahr": return R.drawable.favicon_24satahr;
            case "ictbusiness": return R.drawable.favicon_ictbusiness;
            case "indexhr": return R.drawable.favicon_indexhr;
            case "informer": return R.drawable.favicon_informer;
            case "inverzija": return R.drawable.favicon_inverzija;
            case "jutarnjihr": return R.drawable.favicon_jutarnjihr;
            case "klix":
            case "klix-nl": return R.drawable.favicon_klix;
            case "kurirrs": return R.drawable.favicon_kurirrs;
            case "mojfilmhr": return R.drawable.favicon_mojfilmhr;
            case "n1info":
            case "n1infohr":
            case "n1infors": return R.drawable.favicon_n1info;
            case "nethr": return R.drawable.favicon_nethr;
            case "netokracija": return R.drawable.favicon_netokracija;
            case "nezavisne": return R.drawable.favicon_nezavisne;
            case "novostirs": return R.drawable.favicon_novostirs;
            case "opozicionar": return R.drawable.favicon_opozicionar;
            case "pcchiphr": return R.drawable.favicon_pcchip;
            case "poskok": return R.drawable.favicon_poskok;
            case "preporucamo": return R.drawable.favicon_preporucamo;
            case "oslobodjenje": return R.drawable.favicon_oslobodjenje;
            case "radiosarajevo": return R.drawable.favicon_radiosarajevo;
            case "sac": return R.drawable.favicon_sac;
            case "saff": return R.drawable.favicon_saff;
            case "scsport": return R.drawable.favicon_scsport;
            case "serijala": return R.drawable.favicon_serijala;
            case "slobodnabosna": return R.drawable.favicon_slobodnabosna;
            case "slobodnadalmacija": return R.drawable.favicon_slobodnadalmacija;
            case "sopba": return R.drawable.favicon_sop;
            case "sourceba": return R.drawable.favicon_sourceba;
            case "sport1": return R.drawable.favicon_sport1;
            case "sportarenahr": return R.drawable.favicon_sportarenahr;
            case "sportklub": return R.drawable.favicon_sportklub;
            case "sportsport": return R.drawable.favicon_sportsport;
            case "telegrafrs": return R.drawable.favicon_telegrafrs;
            case "tulumarka": return R.drawable.favicon_tulumarka;
            case "tuzlanski": return R.drawable.favicon_tuzlanski;
            case "vecernjihr": return R.drawable.favicon_vecernjihr;
            case "vidihr": return R.drawable.favicon_vidi;
            case "vijestiba": return R.drawable.favicon_vijestiba;
            case "zurnal": return R.drawable.favicon_zurnal;
            case "100postohr": return R.drawable.favicon_100posto;
            case "atvbl": return R.drawable.favicon_atvbl;
            case "bebac": return R.drawable.favicon_bebac;
            case "bhrt": return R.drawable.favicon_bhrt;
            case "dnevnohr": return R.drawable.favicon_dnevnohr;
            case "ftv": return R.drawable.favicon_ftv;
            case "mondors": return R.drawable.favicon_mondo;
            case "mozzartsport": return R.drawable.favicon_mozzartsport;
            case "narodhr": return R.drawable.favicon_narodhr;
            case "njuz": return R.drawable.favicon_njuz;
            case "noizz": return R.drawable.favicon_noizz;
            case "opustenors": return R.drawable.favicon_opusteno;
            case "rtrs": return R.drawable.favicon_rtrs;
            case "sandzaklive": return R.drawable.favicon_sandzaklive;
            case "splitskidnevnik": return R.drawable.favicon_splitskidnevnik;
            case "srbijadanas": return R.drawable.favicon_srbijadanas;
            case "telegramhr": return R.drawable.favicon_telegramhr;
            case "tportalhr": return R.drawable.favicon_tportal;
            case "vecernjiba": return R.drawable.favicon_vecernjiba;
            case "analitikame": return R.drawable.favicon_analitikame;
            case "cdmme": return R.drawable.favicon_cdmme;
            case "vijestime": return R.drawable.favicon_vijestime;
            case "mondome": return R.drawable.favicon_mondome;
            case "antenam": return R.drawable.favicon_antenam;
            case "cgfudbal": return R.drawable.favicon_cgfudbal;
            case "bankarme": return R.drawable.favicon_bankarme;
            case "autoblogrs": return R.drawable.favicon_autoblogrs;
            case "rtsrs": return R.drawable.favicon_rts;
            case "hrthr": return R.drawable.favicon_hrt;
            case "autoexclusive": return R.drawable.favicon_autoexclusivers;
            case "nacionalnaklasa": return R.drawable.favicon_nacionalnaklasa;
            case "autozonahr": return R.drawable.favicon_autozona;
            case "hcl": return R.drawable.favicon_hcl;
            case "thebosniatimes": return R.drawable.favicon_thebosniatimes;
            case "aktuelnome": return R.drawable.favicon_aktuelnome;
            case "netautors": return R.drawable.favicon_netautors;
            case "journalhr": return R.drawable.favicon_journalhr;
            case "lupiga": return R.drawable.favicon_lupiga;
            case "poslovnipuls": return R.drawable.favicon_poslovnipuls;
            case "shehr": return R.drawable.favicon_shehr;
            case "savrsena": return R.drawable.favicon_savrsena;
            case "danasrs": return R.drawable.favicon_danasrs;
            case "pinkrs": return R.drawable.favicon_pinkrs;
            case "hotsportrs": return R.drawable.favicon_hotsportrs;
            case "cureba": return R.drawable.favicon_cureba;
            case "tuzlainfo": return R.drawable.favicon_tuzlainfo;
            case "zenitba": return R.drawable.favicon_zenitba;
            case "biznisinfo": return R.drawable.favicon_biznisinfo;
            case "satroinfo": return R.drawable.favicon_satroinfo;
            case "advancehr": return R.drawable.favicon_advancehr;
            case "akosba": return R.drawable.favicon_akosba;
            case "betars": return R.drawable.favicon_betars;
            case "bosonogacom": return R.drawable.favicon_bosonogacom;
            case "ellehr": return R.drawable.favicon_ellehr;
            case "ellers": return R.drawable.favicon_ellers;
            case "espresors": return R.drawable.favicon_espresors;
            case "expresshr": return R.drawable.favicon_expresshr;
            case "grudecom": return R.drawable.favicon_grudecom;
            case "insidernet": return R.drawable.favicon_insajdernet;
            case "mobhr": return R.drawable.favicon_mobhr;
            case "muzikahr": return R.drawable.favicon_muzikahr;
            case "nacionalhr": return R.drawable.favicon_nacionalhr;
            case "novimagazinrs": return R.drawable.favicon_novimagazinrs;
            case "politikars": return R.drawable.favicon_politikars;
            case "poslovnihr": return R.drawable.favicon_poslovnihr;
            case "pravdars": return R.drawable.favicon_pravdars;
            case "pressonliners": return R.drawable.favicon_pressonliners;
            case "sportskers": return R.drawable.favicon_sportskers;
            case "srpskacafecom": return R.drawable.favicon_srpskacafe;
            case "storyhr": return R.drawable.favicon_storyhr;
            case "storyrs": return R.drawable.favicon_storyrs;
            case "svetplus": return R.drawable.favicon_svetpluscom;
            case "svetrs": return R.drawable.favicon_svetrs;
            case "tanjugrs": return R.drawable.favicon_tanjugrs;
            case "vestionline": return R.drawable.favicon_vestionline;
            case "bitnonet": return R.drawable.favicon_bitnonet;
            case "dalmatinskiportalhr": return R.drawable.favicon_dalmatinskiportal;
            case "dnevnors": return R.drawable.favicon_dnevnors;
            case "doznajemocom": return R.drawable.favicon_doznajemocom;
            case "fenaba": return R.drawable.favicon_fenaba;
            case "fosmediame": return R.drawable.favicon_fosmedia;
            case "hercegtv": return R.drawable.favicon_hercegtv;
            case "kodexme": return R.drawable.favicon_kodexme;
            case "lidermedia": return R.drawable.favicon_lidermedia;
            case "nedeljnikrs": return R.drawable.favicon_nedeljnikrs;
            case "opcijanet": return R.drawable.favicon_opcijanet;
            case "otvorenohr": return R.drawable.favicon_otvorenohr;
            case "prvars": return R.drawable.favicon_prvars;
            case "rtcgme": return R.drawable.favicon_rtcgme;
            case "sportprimusba": return R.drawable.favicon_sportprimusba;
            case "srpskainfocom": return R.drawable.favicon_srpskainfo;
            case "zenskimagazinrs": return R.drawable.favicon_zenskimagazinrs;
            case "zurnalrs": return R.drawable.favicon_zurnalrs;
            case "24satainfo": return R.drawable.favicon_24satainfo;
            case "gloriars": return R.drawable.favicon_gloriars;
            case "hellomagazinrs": return R.drawable.favicon_hellomagazinrs;
            case "luftikars": return R.drawable.favicon_luftikars;
            case "maxbetsportrs": return R.drawable.favicon_maxbetsportrs;
            case "scandalrs": return R.drawable.favicon_scandalrs;
            case "starmagazinrs": return R.drawable.favicon_starmagazinrs;
            case "banjalukacom": return R.drawable.favicon_banjalukacom;
            case "banjalukanet": return R.drawable.favicon_banjalukanet;
            case "goalba": return R.drawable.favicon_goalba;
            case "indikatorba": return R.drawable.favicon_indikatorba;
            case "izdvojenoba": return R.drawable.favicon_izdvojenoba;
            case "mondoba": return R.drawable.favicon_mondoba;
            case "proautoba": return R.drawable.favicon_proautoba;
            case "stavba": return R.drawable.favicon_stavba;
            case "sportskeba": return R.drawable.favicon_sportskeba;
            case "tacnonet": return R.drawable.favicon_tacnonet;
            case "autografhr": return R.drawable.favicon_autografhr;
            case "cromodacom": return R.drawable.favicon_cromodacom;
            case "direktnohr": return R.drawable.favicon_direktnohr;
            case "faktografhr": return R.drawable.favicon_faktografhr;
            case "geekhr": return R.drawable.favicon_geekhr;
            case "novilisthr": return R.drawable.favicon_novilisthr;
            case "podravskihr": return R.drawable.favicon_podravskihr;
            case "zenahr": return R.drawable.favicon_zenahr;
            case "bntvcom": return R.drawable.favicon_bntv;
            case "nemazabranjenihrs": return R.drawable.favicon_nemazabranjenihrs;
            case "svetpoznatihrs": return R.drawable.favicon_svetpoznatihrs;
            case "24onlineinfo": return R.drawable.favicon_24onlineinfo;
            case "analizirajba": return R.drawable.favicon_analizirajba;
            case "atmahr": return R.drawable.favicon_atmahr;
            case "automobilihr": return R.drawable.favicon_automobilihr;
            case "azraba": return R.drawable.favicon_azraba;
            case "benchmarkrs": return R.drawable.favicon_benchmarkrs;
            case "besnopilers": return R.drawable.favicon_besnopilers;
            case "bhindexcom": return R.drawable.favicon_bhindexcom;
            case "bizlifers": return R.drawable.favicon_bizlifers;
            case "biznisba": return R.drawable.favicon_biznisba;
            case "bktvnewscom": return R.drawable.favicon_bktvnewscom;
            case "borbame": return R.drawable.favicon_borbame;
            case "bportalba": return R.drawable.favicon_bportalba;
            case "cafehr": return R.drawable.favicon_cafehr;
            case "centralnaba": return R.drawable.favicon_centralnaba;
            case "cliprs": return R.drawable.favicon_cliprs;
            case "cropcnet": return R.drawable.favicon_cropcnet;
            case "dalmacijanewshr": return R.drawable.favicon_dalmacijanewshr;
            case "divahr": return R.drawable.favicon_divahr;
            case "dominomagazincom": return R.drawable.favicon_dominomagazincom;
            case "expresstabloidba": return R.drawable.favicon_expresstabloidba;
            case "feminahr": return R.drawable.favicon_feminahr;
            case "geopolitikanews": return R.drawable.favicon_geopolitikanews;
            case "gerilainfo": return R.drawable.favicon_gerilainfo;
            case "grandonline": return R.drawable.favicon_grandonline;
            case "hbzvijesticom": return R.drawable.favicon_hbzvijesticom;
            case "headlinerrs": return R.drawable.favicon_headlinerrs;
            case "hiacomhr": return R.drawable.favicon_hiacomhr;
            case "hrsvijetnet": return R.drawable.favicon_hrsvijetnet;
            case "hrvatskadanascom": return R.drawable.favicon_hrvatskadanascom;
            case "in4snet": return R.drawable.favicon_in4snet;
            case "indexba": return R.drawable.favicon_indexba;
            case "infosrpskaba": return R.drawable.favicon_infosrpskaba;
            case "inportalba": return R.drawable.favicon_inportalba;
            case "kamenjarcom": return R.drawable.favicon_kamenjarcom;
            case "kolektivme": return R.drawable.favicon_kolektivme;
            case "krstaricacom": return R.drawable.favicon_krstaricacom;
            case "liberalhr": return R.drawable.favicon_liberalhr;
            case "maxportalhr": return R.drawable.favicon_maxportalhr;
            case "megavijesticom": return R.drawable.favicon_megavijesticom;
            case "mojautors": return R.drawable.favicon_mojautors;
            case "monitorhr": return R.drawable.favicon_monitorhr;
            case "mostarskiba": return R.drawable.favicon_mostarskiba;
            case "nadlanucom": return R.drawable.favicon_nadlanucom;
            case "nasatvba": return R.drawable.favicon_nasatvba;
            case "nogometplusnet": return R.drawable.favicon_nogometplusnet;
            case "noobba": return R.drawable.favicon_noobba;
            case "noviba": return R.drawable.favicon_noviba;
            case "novihorizontiba": return R.drawable.favicon_novihorizontiba;
            case "patria": return R.drawable.favicon_patria;
            case "pcpressrs": return R.drawable.favicon_pcpressrs;
            case "pogledba": return R.drawable.favicon_pogledba;
            case "politikapluscom": return R.drawable.favicon_politikapluscom;
            case "poslovnenovineba": return R.drawable.favicon_poslovnenovineba;
            case "priznajemhr": return R.drawable.favicon_priznajemhr;
            case "profitirajhr": return R.drawable.favicon_profitirajhr;
            case "prvihr": return R.drawable.favicon_prvihr;
            case "pulsonliners": return R.drawable.favicon_pulsonliners;
            case "racunalocom": return R.drawable.favicon_racunalocom;
            case "regionalnicom": return R.drawable.favicon_regionalnicom;
            case "republikars": return R.drawable.favicon_republikars;
            case "021rs": return R.drawable.favicon_rs021;
            case "rtvbudvame": return R.drawable.favicon_rtvbudvame;
            // The four regional keys of this brand share one icon, while getDisplaySource gives
            // each a distinct label.
            case "seebizba":
            case "seebizhr":
            case "seebizme":
            case "seebizrs": return R.drawable.favicon_seebizeu;
            case "slobodnaevropaorg": return R.drawable.favicon_slobodnaevropaorg;
            case "sportnethr": return R.drawable.favicon_sportnethr;
            case "srnars": return R.drawable.favicon_srnars;
            case "supersport365com": return R.drawable.favicon_supersport365com;
            case "swotba": return R.drawable.favicon_swotba;
            case "teen385com": return R.drawable.favicon_teen385com;
            case "tracaracom": return R.drawable.favicon_tracaracom;
            case "vrelegumers": return R.drawable.favicon_vrelegumers;
            case "zadarskihr": return R.drawable.favicon_zadarskihr;
            case "zenicainfoba": return R.drawable.favicon_zenicainfoba;
            case "happytv": return R.drawable.favicon_happytv;
            case "aacomba": return R.drawable.favicon_aacomtr;
            case "autopresshr": return R.drawable.favicon_autopresshr;
            case "bhdijasporanet": return R.drawable.favicon_bhdijasporanet;
            case "bokanewsme": return R.drawable.favicon_bokanewsme;
            case "cenzolovkars": return R.drawable.favicon_cenzolovkars;
            case "cinba": return R.drawable.favicon_cinba;
            case "crnahronikainfo": return R.drawable.favicon_crnahronikainfo;
            case "dalmacijadanashr": return R.drawable.favicon_dalmacijadanashr;
            case "dopmagazincom": return R.drawable.favicon_dopmagazincom;
            case "faceba": return R.drawable.favicon_faceba;
            case "fashionhr": return R.drawable.favicon_fashionhr;
            case "24hba": return R.drawable.favicon_24hba;
            case "hmsba": return R.drawable.favicon_hmsba;
            case "ideshnet": return R.drawable.favicon_ideshnet;
            case "jabukatv": return R.drawable.favicon_jabukatv;
            case "lepaisrecnars": return R.drawable.favicon_lepaisrecnars;
            case "lepotaizdravljers": return R.drawable.favicon_lepotaizdravljers;
            case "logicnocom": return R.drawable.favicon_logicnocom;
            case "onogostme": return R.drawable.favicon_onogostme;
            case "regionalba": return R.drawable.favicon_regionalba;
            case "reprezentacijaba": return R.drawable.favicon_reprezentacijaba;
            case "rtlhr": return R.drawable.favicon_rtlhr;
            case "rtvnprs": return R.drawable.favicon_rtvnprs;
            case "sportklubhr": return R.drawable.favicon_sportklub;
            case "sportskacentralacom": return R.drawable.favicon_sportskacentralacom;
            case "sportskevijesticom": return R.drawable.favicon_sportskevijesticom;
            case "sputnikcomrs": return R.drawable.favicon_sputniknewscom;
            case "standardcome": return R.drawable.favicon_standardcome;
            case "teenstarrs": return R.drawable.favicon_teenstarrs;
            case "tipba": return R.drawable.favicon_tipba;
            case "tkportalba": return R.drawable.favicon_tkportalba;
            case "tvarenasportcom": return R.drawable.favicon_tvarenasportcom;
            case "webtribuners": return R.drawable.favicon_webtribuners;
            case "zenicablogcom": return R.drawable.favicon_zenicablogcom;
            case "dwcombh":
            case "dwcomhr":
            case "dwcomrs": return R.drawable.favicon_dwcom;
            case "novars": return R.drawable.favicon_novars;
            case "direktnors": return R.drawable.favicon_direktnors;
            case "juznevesticom": return R.drawable.favicon_juznevesticom;
            case "ddlrs": return R.drawable.favicon_ddlrs;
            case "vipradarrs": return R.drawable.favicon_vipradarrs;
            case "sandzakpressnet": return R.drawable.favicon_sandzakpressnet;
            case "lovesensars": return R.drawable.favicon_lovesensars;
            case "yumamacom": return R.drawable.favicon_yumamacom;
            case "citymagaziners": return R.drawable.favicon_citymagaziners;
            case "istinitocom": return R.drawable.favicon_istinitocom;
            case "inforadarba": return R.drawable.favicon_inforadarba;
            case "istinomjerba": return R.drawable.favicon_istinomjerba;
            case "banjalucankecom": return R.drawable.favicon_banjalucankecom;
            case "etrafikanet": return R.drawable.favicon_etrafikanet;
            case "dnevnilistba": return R.drawable.favicon_dnevnilistba;
            case "tntportalba": return R.drawable.favicon_tntportalba;
            case "plbihba": return R.drawable.favicon_plbihba;
            case "penalba": return R.drawable.favicon_penalba;
            case "magazinba": return R.drawable.favicon_magazinba;
            case "raportba": return R.drawable.favicon_raportba;
            case "srbininfo": return R.drawable.favicon_srbininfo;
            case "svetscandalrs": return R.drawable.favicon_svetscandalrs;
            case "beogradnocucom": return R.drawable.favicon_beogradnocu;
            case "butasportrs": return R.drawable.favicon_butasportrs;
            case "glasjavnostirs": return R.drawable.favicon_glasjavnostirs;
            case "graziars": return R.drawable.favicon_graziars;
            case "idjtvcom": return R.drawable.favicon_idjtvcom;
            case "luxlifers": return R.drawable.favicon_luxlifers;
            case "meridianbetsportrs": return R.drawable.favicon_meridianbetsportrs;
            case "objektivrs": return R.drawable.favicon_objektivrs;
            case "stvarukusars": return R.drawable.favicon_stvarukusars;
            case "wannabemagazinecom": return R.drawable.favicon_wannabemagazinecom;
            case "germanijakhr": return R.drawable.favicon_germanijakhr;
            case "hntvhr": return R.drawable.favicon_hntvhr;
            case "metroportalhr": return R.drawable.favicon_metroportalhr;
            case "nacionalnohr": return R.drawable.favicon_nacionalnohr;
            case "newsbarhr": return R.drawable.favicon_newsbarhr;
            case "sensahr": return R.drawable.favicon_sensahr;
            case "totalinfohr": return R.drawable.favicon_totalinfohr;
            case "tribunhr": return R.drawable.favicon_tribunhr;
            case "abcportalinfo": return R.drawable.favicon_abcportalinfo;
            // This key reuses favicon_alors. The meridianbetsport and ekapijacom variants below
            // follow the same pattern and point at a shared drawable.
            case "aloonlineba": return R.drawable.favicon_alors;
            case "bildba": return R.drawable.favicon_bildba;
            case "detektorba": return R.drawable.favicon_detektorba;
            case "ekapijacomba": return R.drawable.favicon_ekapijacom;
            case "golba": return R.drawable.favicon_golba;
            case "istragaba": return R.drawable.favicon_istragaba;
            case "meridianbetsportba": return R.drawable.favicon_meridianbetsportrs;
            case "pressmediaba": return R.drawable.favicon_pressmediaba;
            case "rtvslonba": return R.drawable.favicon_rtvslonba;
            case "startbihba": return R.drawable.favicon_startbihba;
            case "24sedamrs": return R.drawable.favicon_24sedamrs;
            case "ekapijacom": return R.drawable.favicon_ekapijacom;
            case "euronewsrs": return R.drawable.favicon_euronewsrs;
            case "indeksonliners": return R.drawable.favicon_indeksonliners;
            case "krugrs": return R.drawable.favicon_krugrs;
            case "nportalrs": return R.drawable.favicon_nportalrs;
            case "pescaniknet": return R.drawable.favicon_pescaniknet;
            case "redportalrs": return R.drawable.favicon_redportalrs;
            case "telesportrs": return R.drawable.favicon_telesportrs;
            case "fenixmagazinde": return R.drawable.favicon_fenixmagazinde;
            case "glasistrehr": return R.drawable.favicon_glasistrehr;
            case "mirovinahr": return R.drawable.favicon_mirovinahr;
            case "startnewshr": return R.drawable.favicon_startnewshr;
            case "zagrebancijacom": return R.drawable.favicon_zagrebancijacom;
            case "dancome": return R.drawable.favicon_dancome;
            case "ekapijacomme": return R.drawable.favicon_ekapijacom;
            case "indeksonlineme": return R.drawable.favicon_indeksonlineme;
            case "minanews": return R.drawable.favicon_minanews;
            case "pobjedame": return R.drawable.favicon_pobjedame;
            case "novisadnocu": return R.drawable.favicon_novisadnocu;
            case "urbanbug": return R.drawable.favicon_urbanbug;
            case "youtube.com": return R.drawable.favicon_youtube;
            // tabloidba is spelled out but shares the default branch, so it gets the same generic
            // icon as any unknown key.
            case "tabloidba":
            default: return R.drawable.ic_notification;
        }
    }

    /**
     * Returns a fixed integer per source key, from 0 to 15 in the listed cases. Consecutive case
     * labels without a return share the value of the next return below them, so each cluster of
     * keys has one value. The long run of labels just before default, and any unlisted key, return
     * 0. A null key throws from the switch.
     */
    public static int getSourceHourlyAverage(String sourceKey) {
        switch (sourceKey) {
            // Grouping example: 100postohr has no return of its own, so it takes the 1 returned
            // for 24onlineinfo.
            case "021rs": return 3;
            case "100postohr":
            case "24onlineinfo": return 1;
            case "24satahr": return 6;
            case "24satainfo":
            case "aacomba": return 2;
            case "akta": return 1;
            case "aljazeerabalkans": return 3;
            case "alors": return 10;
            case "antenam": return 4;
            case "atmahr": return 1;
            case "atvbl": return 4;
            case "autoblogrs": return 1;
            case "avaz": return 8;
            case "b92": return 10;
            case "banjalucankecom": return 1;
            case "banjalukacom":
            case "banjalukanet": return 2;
            case "bankarme": return 1;
            case "betars":
            case "bhdijasporanet": return 2;
            case "bhrt":
            case "bizlifers":
            case "biznisinfo": return 1;
            case "blicrs": return 14;
            case "bljesak": return 4;
            case "bntvcom":
            case "borbame": return 3;
            case "buka": return 2;
            case "cafeba":
            case "capitalba": return 1;
            case "cdmme": return 6;
            case "crnahronikainfo": return 1;
            case "dalmacijadanashr": return 3;
            case "dalmacijanewshr": return 1;
            case "dalmatinskiportalhr": return 3;
            case "danasrs": return 5;
            case "ddlrs": return 1;
            case "depo": return 2;
            case "direktnohr":
            case "direktnors": return 4;
            case "dnevnikba": return 2;
            case "dnevnikhr": return 4;
            case "dnevnohr": return 5;
            case "dnevnors":
            case "ekskluziva": return 1;
            case "espresors": return 12;
            case "expresstabloidba": return 2;
            case "faceba": return 3;
            case "faktor": return 4;
            case "fenaba": return 1;
            case "fokus": return 3;
            case "fosmediame":
            case "ftv": return 4;
            case "glassrpske": return 5;
            case "gloriahr":
            case "grudecom": return 1;
            case "haber": return 3;
            case "happytv": return 6;
            case "hayat": return 7;
            case "hercegovinainfo":
            case "hercegtv":
            case "hiacomhr": return 1;
            case "hmsba": return 2;
            case "hotsportrs": return 1;
            case "hrthr": return 4;
            case "hrvatskadanascom": return 2;
            case "in4snet": return 4;
            case "indexba": return 2;
            case "indexhr": return 9;
            case "indikatorba": return 1;
            case "informer": return 10;
            case "infosrpskaba":
            case "izdvojenoba": return 1;
            case "jutarnjihr": return 2;
            case "juznevesticom":
            case "kamenjarcom": return 1;
            case "klix": return 6;
            case "kodexme": return 3;
            case "kolektivme": return 2;
            case "krstaricacom": return 9;
            case "kurirrs": return 12;
            case "logicnocom":
            case "luftikars": return 1;
            case "maxbetsportrs": return 2;
            case "maxportalhr": return 1;
            case "mondoba": return 5;
            case "mondome": return 6;
            case "mondors": return 8;
            case "mostarskiba": return 2;
            case "mozzartsport": return 3;
            case "n1info": return 4;
            case "n1infohr": return 5;
            case "n1infors": return 6;
            case "nacionalhr": return 2;
            case "nadlanucom": return 1;
            case "narodhr": return 3;
            case "nedeljnikrs": return 2;
            case "nethr": return 5;
            case "nezavisne": return 7;
            case "novars": return 11;
            case "noviba": return 5;
            case "novihorizontiba": return 1;
            case "novilisthr": return 4;
            case "novimagazinrs": return 3;
            case "novostirs": return 10;
            case "onogostme": return 1;
            case "oslobodjenje":
            case "otvorenohr": return 3;
            case "patria":
            case "penalba": return 1;
            case "pinkrs": return 8;
            case "podravskihr": return 1;
            case "pogledba": return 3;
            case "politikapluscom": return 1;
            case "politikars": return 3;
            case "poskok":
            case "poslovnihr": return 1;
            case "pravdars": return 3;
            case "priznajemhr":
            case "prvars":
            case "pulsonliners": return 1;
            case "radiosarajevo": return 4;
            case "raportba": return 2;
            case "regionalnicom":
            case "reprezentacijaba": return 1;
            case "republikars": return 8;
            case "rtcgme":
            case "rtlhr": return 4;
            case "rtrs": return 5;
            case "rtsrs": return 3;
            case "rtvnprs":
            case "sandzaklive": return 1;
            case "scsport": return 2;
            case "slobodnabosna":
            case "slobodnadalmacija": return 5;
            case "slobodnaevropaorg": return 1;
            case "sourceba": return 4;
            case "splitskidnevnik": return 1;
            case "sport1": return 3;
            case "sportklub": return 4;
            case "sportklubhr": return 2;
            case "sportnethr":
            case "sportskacentralacom": return 1;
            case "sportskeba": return 2;
            case "sportskers": return 3;
            case "sputnikcomrs": return 4;
            case "srbijadanas": return 15;
            case "srbininfo": return 2;
            case "srnars": return 3;
            case "srpskacafecom": return 2;
            case "srpskainfocom": return 8;
            case "standardcome": return 4;
            case "storyhr":
            case "svetpoznatihrs":
            case "svetscandalrs": return 1;
            case "tanjugrs": return 10;
            case "telegrafrs": return 9;
            case "telegramhr": return 3;
            case "tipba":
            case "tkportalba":
            case "tntportalba": return 1;
            case "tportalhr": return 6;
            case "tuzlainfo": return 1;
            case "tuzlanski": return 2;
            case "tvarenasportcom": return 1;
            case "vecernjiba": return 4;
            case "vecernjihr": return 5;
            case "vestionline": return 4;
            case "vijestiba": return 5;
            case "vijestime": return 6;
            case "webtribuners": return 1;
            case "zadarskihr": return 2;
            case "zenahr":
            case "zenicablogcom":
            case "zenicainfoba":
            case "zenitba": return 1;
            case "zurnalrs": return 2;
            case "24hba":
            case "advancehr":
            case "akosba":
            case "aktuelnome":
            case "analitikame":
            case "analizirajba":
            case "autoexclusive":
            case "autografhr":
            case "automobilihr":
            case "autonethr":
            case "autoportalhr":
            case "autopresshr":
            case "autozonahr":
            case "azraba":
            case "balkangadgets":
            case "bebac":
            case "benchmarkrs":
            case "beogradnocucom":
            case "besnopilers":
            case "bhindexcom":
            case "bitnonet":
            case "biznisba":
            case "bktvnewscom":
            case "bokanewsme":
            case "bosonogacom":
            case "bportalba":
            case "bughr":
            case "butasportrs":
            case "cafehr":
            case "centralnaba":
            case "cenzolovkars":
            case "cgfudbal":
            case "cinba":
            case "citymagaziners":
            case "cliprs":
            case "cromodacom":
            case "cropcnet":
            case "cureba":
            case "divahr":
            case "dnevnilistba":
            case "dominomagazincom":
            case "dopmagazincom":
            case "doznajemocom":
            case "dwcombh":
            case "dwcomhr":
            case "dwcomrs":
            case "ellehr":
            case "ellers":
            case "etrafikanet":
            case "expresshr":
            case "faktografhr":
            case "fashionhr":
            case "feminahr":
            case "filmofil":
            case "frontal":
            case "geekhr":
            case "geopolitikanews":
            case "gerilainfo":
            case "germanijakhr":
            case "glasjavnostirs":
            case "gloriars":
            case "goalba":
            case "goalhr":
            case "grandonline":
            case "graziars":
            case "hbzvijesticom":
            case "hcl":
            case "headlinerrs":
            case "hellomagazinrs":
            case "hntvhr":
            case "horrorhr":
            case "hrsvijetnet":
            case "ictbusiness":
            case "ideshnet":
            case "idjtvcom":
            case "inforadarba":
            case "inportalba":
            case "insidernet":
            case "inverzija":
            case "istinitocom":
            case "istinomjerba":
            case "jabukatv":
            case "journalhr":
            case "lepaisrecnars":
            case "lepotaizdravljers":
            case "liberalhr":
            case "lidermedia":
            case "lovesensars":
            case "lupiga":
            case "luxlifers":
            case "magazinba":
            case "megavijesticom":
            case "meridianbetsportrs":
            case "metroportalhr":
            case "mobhr":
            case "mojautors":
            case "mojfilmhr":
            case "monitorhr":
            case "muzikahr":
            case "nacionalnaklasa":
            case "nacionalnohr":
            case "nasatvba":
            case "nemazabranjenihrs":
            case "netautors":
            case "netokracija":
            case "newsbarhr":
            case "njuz":
            case "nogometplusnet":
            case "noizz":
            case "noobba":
            case "objektivrs":
            case "opcijanet":
            case "opozicionar":
            case "opustenors":
            case "pcchiphr":
            case "pcpressrs":
            case "plbihba":
            case "poslovnenovineba":
            case "poslovnipuls":
            case "preporucamo":
            case "pressonliners":
            case "proautoba":
            case "profitirajhr":
            case "prvihr":
            case "racunalocom":
            case "regionalba":
            case "rtvbudvame":
            case "sac":
            case "saff":
            case "sandzakpressnet":
            case "satroinfo":
            case "savrsena":
            case "scandalrs":
            case "seebizba":
            case "seebizhr":
            case "seebizme":
            case "seebizrs":
            case "sensahr":
            case "serijala":
            case "shehr":
            case "sopba":
            case "sportarenahr":
            case "sportprimusba":
            case "sportskevijesticom":
            case "sportsport":
            case "starmagazinrs":
            case "stavba":
            case "storyrs":
            case "stvarukusars":
            case "supersport365com":
            case "svetplus":
            case "svetrs":
            case "swotba":
            case "tabloidba":
            case "tacnonet":
            case "teen385com":
            case "teenstarrs":
            case "thebosniatimes":
            case "totalinfohr":
            case "tracaracom":
            case "tribunhr":
            case "vidihr":
            case "vipradarrs":
            case "vrelegumers":
            case "wannabemagazinecom":
            case "yumamacom":
            case "zenskimagazinrs":
            case "zurnal":
            // Every label in the run above falls through to here, so listing a key there gives the
            // same 0 as leaving it out; the listing only makes the 0 explicit.
            default: return 0;
        }
    }

    /**
     * Flag drawable for the four locale IDs. Any other value falls through to the generic black
     * notification icon, and null throws from the switch.
     */
    public static int getLocaleImage(String locale) {
        switch (locale) {
            case "ba": return R.drawable.flag_ba;
            case "hr": return R.drawable.flag_hr;
            case "rs": return R.drawable.flag_rs;
            case "me": return R.drawable.flag_me;
        }

        return R.drawable.ic_notification_black;
    }

    /**
     * Loads an image URL into an ImageView with Picasso. An empty path shows the static
     * placeholder resource instead of making a request, and a null path throws on the emptiness
     * check. Picasso loads asynchronously and into() has to run on the main thread. Success or
     * failure reaches only the optional callback; the method returns null on both paths.
     */
    public static Callback loadImageUrl(String imagePath, ImageView imageView, boolean showPlaceholder, Callback callback) {
        if (imagePath.isEmpty()) {
            loadImageResource(R.drawable.placeholder, imageView);
        } else {
            // Failed loads show the placeholder. resize with a height of 0 scales to a width of
            // 600 pixels while keeping the aspect ratio, and onlyScaleDown leaves smaller images
            // at their own size. A 1200 by 800 image is decoded at 600 by 400, while a 400 by 300
            // image stays 400 by 300.
            RequestCreator requestCreator = Picasso.get().load(imagePath).error(R.drawable.placeholder).resize(600, 0).onlyScaleDown();

            // When requested, a separate loading drawable shows while the request runs. A failure
            // while setting it is reported to Crashlytics, and the load continues without it.
            if (showPlaceholder) {
                try {
                    requestCreator.placeholder(R.drawable.placeholder_loading);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            // Without a callback the plain overload is used, and the outcome is then visible only
            // in the view itself.
            if (callback != null) {
                requestCreator.into(imageView, callback);
            } else {
                requestCreator.into(imageView);
            }
        }

        return null;
    }

    /**
     * Shows a drawable resource through Picasso's request pipeline, so it is applied
     * asynchronously, like URL loads, rather than set on the view at once.
     */
    public static void loadImageResource(int image_resource_id, ImageView imageView) {
        Picasso.get().load(image_resource_id).into(imageView);
    }

    /**
     * Derives the collapsing toolbar height from the activity's display: the height in pixels
     * divided by 2.5, truncated toward zero. A 1920-pixel-high display gives 768 pixels and a
     * 2340-pixel one gives 936. The metrics are read at call time, so the result follows the
     * current orientation.
     */
    public static int getCollapsingToolbarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        double heightDivisor = 2.5;
        return (int) (outMetrics.heightPixels / heightDivisor);
    }

    /**
     * Renders an exception's full stack trace, including any causes, into a string by printing
     * into a StringWriter. If printing fails, for instance because the argument is null, that
     * failure goes to the standard error stream and the method returns null. Callers must handle a
     * null result.
     */
    public static String getStackTraceString(Exception exc) {
        try {
            StringWriter writer = new StringWriter();
            exc.printStackTrace(new PrintWriter(writer));

            return writer.toString();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes a file or a whole directory tree depth-first and reports whether everything was
     * removed. Children go before their parent, since File.delete refuses non-empty directories.
     * The walk stops at the first child that cannot be deleted and returns false, leaving that
     * child, its later siblings and the parent in place, while items already removed stay removed.
     * Null, and paths that are neither file nor directory such as nonexistent ones, return false.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory != null) {
            if (directory.isDirectory()) {
                // list() returns bare names, so each child's File is rebuilt relative to this
                // directory before the recursive call.
                String[] children = directory.list();

                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirectory(new File(directory, children[i]));

                    if (!success) {
                        return false;
                    }
                }

                // Every child is gone by now, so the directory is empty and its own delete can
                // succeed.
                return directory.delete();
            } else if (directory.isFile()) {
                return directory.delete();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Joins four localized paragraphs with a blank line between each pair and nothing after the
     * last, the same layout as getTooManySourcesMessage.
     */
    public static String getAboutUsMessage(Context context) {
        String[] messages = {context.getString(R.string.about_us_part_1), context.getString(R.string.about_us_part_2), context.getString(R.string.about_us_part_3), context.getString(R.string.about_us_part_4)};

        StringBuilder aboutUsMessage = new StringBuilder();
        for (int i=0; i< messages.length; i++) {
            if (i == messages.length - 1) {
                aboutUsMessage.append(messages[i]);
            } else {
                aboutUsMessage.append(messages[i] + "\n\n");
            }
        }

        return aboutUsMessage.toString();
    }

    /**
     * Builds a new AdRequest from a default builder on each call, with no further settings
     * applied.
     */
    public static AdRequest getAdRequest (String title, Location location) {
        return new AdRequest.Builder().build();
    }

    /**
     * Turns an array of IDs into a comma-separated list without duplicates. The HashSet removes
     * repeats but does not keep order, so {a, b, a} yields a,b or b,a. Each element is formatted
     * with a trailing comma, which getUrlIds then trims. An empty array therefore produces 0, and
     * a null element appears as the text null.
     */
    public static String getStringFromArray(String[] params) {
        // Arrays.asList throws on a null array, so callers need to pass at least an empty array.
        Set<String> allCategories = new HashSet<>(Arrays.asList(params));
        StringBuilder final_list = new StringBuilder();
        for (String category : allCategories) {
            final_list.append(String.format("%s,", category));
        }

        return getUrlIds(final_list.toString());
    }

    /**
     * Strips exactly one trailing comma from a comma-terminated list. Any input that does not end
     * in a comma, including the empty string, is replaced by 0, so callers must supply the
     * trailing comma: 3,7, becomes 3,7 while 3,7 becomes 0. A list ending in two commas keeps one
     * of them, and a null argument throws.
     */
    public static String getUrlIds(String ids) {
        if (ids.length() > 0 && ids.charAt(ids.length() - 1) == ',') {
            ids = ids.substring(0, ids.length() - 1);
        } else {
            ids = "0";
        }

        return ids;
    }

    public static boolean isYoutubeAvailable(News article) {

        return true;
    }
}

/*
 * Shows one web page inside the app. onCreate reads the link and an optional source label from the
 * launching Intent and sets up the toolbar. It then has createEmbedView inflate a WebView,
 * configure it and load the link. If the link extra is absent, it shows an error toast and leaves
 * through onBackPressed before any view is looked up. The same onBackPressed serves the toolbar
 * home button and plays a reverse slide animation to match the enter animation.
 */
package com.calrodex.pepnews.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.helpers.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EmbedActivity extends BaseActivity {

    public static final String TAG = EmbedActivity.class.getSimpleName();

    /**
     * Intent extra keys the launcher must use: EMBEDDED_LINK is required, while SOURCE only sets
     * the toolbar title.
     */
    public static final String EMBEDDED_LINK = "embedded_link";
    public static final String SOURCE = "source";

    public String embeddedLink;
    public String source;

    public Toolbar toolbar;
    public TextView toolbarTitle;
    public LinearLayout embedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embed);

        overridePendingTransition(R.anim.enter, R.anim.exit);
        logFirebaseEvent("embed_activity");

        // If reading the extras throws, the exception is recorded to Crashlytics and both fields
        // stay null, so the check below treats it as a missing link.
        try {
            embeddedLink = getIntent().getStringExtra(EMBEDDED_LINK);
            source = getIntent().getStringExtra(SOURCE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Returning here skips all toolbar and WebView setup, so the view fields stay null for
        // this instance.
        if (embeddedLink == null) {
            Toast.makeText(this, R.string.message_server_error, Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(Utils.getTypeface(this, "typeface_roboto_condensed_regular"));
        // A null or empty source keeps whatever title text the layout defines.
        if (!TextUtils.isEmpty(source)) {
            toolbarTitle.setText(source);
        }

        // Repeats the action bar setup from above; the added step hides the default title so only
        // toolbarTitle is shown.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        embedLayout = findViewById(R.id.embed_layout);
        // createEmbedView uses embedLayout as the parent for inflation, so embedLayout must be
        // assigned before this call.
        embedLayout.addView(createEmbedView());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final View createEmbedView() {
        // Inflated with attachToRoot false: it gets embedLayout's layout params, but onCreate adds
        // the view itself.
        View embeddedView = getLayoutInflater().inflate(R.layout.embed_webview_layout, embedLayout, false);

        WebView webView = embeddedView.findViewById(R.id.web_view);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Keeps every link the page follows inside this WebView rather than handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            //Handle URL loading in this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.loadUrl(url);
                // handled: the WebView does not load it a second time
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On API 24 and later, the request's URL is passed to the String overload so both
                // paths behave the same.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Together with LOAD_NO_CACHE and the disabled app cache below, this makes each load fetch
        // from the network instead of a stored copy.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are enabled so script-driven embedded pages can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);

        //disable zoom
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setEnableSmoothTransition(true);
        // The page loads last, after every setting is applied, so the first request already uses
        // them.
        webView.loadUrl(embeddedLink);

        return embeddedView;
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition runs after super.onBackPressed so the slide replaces the
        // default close animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}

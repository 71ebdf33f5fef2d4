/*
 * Plays one video inside a fragment, either in an ExoPlayer view for direct .mp4 or .m3u8 streams
 * or in a WebView for other pages. The URL comes in through the arguments set by newInstance.
 * onCreateView builds the views and the player with only a covering curtain shown.
 * onActivityCreated then either calls load at once or lets a VideoBurglar resolve the URL and call
 * load back through the Loader interface. load starts a slow-connection notice and plays natively,
 * shows an unsupported message, or loads the WebView; the curtain lifts once video size is known
 * or the page finishes, and the lifecycle methods pause, stop and release the player.
 */
package com.calrodex.pepnews.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.VideoActivity;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.models.User;
import com.calrodex.pepnews.services.VideoBurglar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tuyenmonkey.mkloader.MKLoader;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Implements the Loader callback so a VideoBurglar can hand back a resolved URL; the view and
 * player fields are set in onCreateView and are used afterwards by load and by the lifecycle
 * methods.
 */
public class VideoFragment2 extends Fragment implements VideoBurglar.Loader {
    /**
     * Argument key under which newInstance stores the URL and onCreate reads it back.
     */
    public static final String VIDEO_URL = "video_url";
    public static final String TAG = VideoFragment2.class.getSimpleName();

    public WebView webView;
    public PepApp app;
    public ProgressBar progressBar;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public TextView loaderText;
    public MKLoader loader;
    public Button reportErrorButton;

    /**
     * Static, so one cookie store is shared by every instance; load installs it as the
     * process-wide default CookieHandler before building HTTP media sources, so cookies a stream
     * server sets are sent with its later requests.
     */
    public static final CookieManager cookieManager = new CookieManager();
    public FrameLayout curtainLayout;
    public String videoUrl;

    /**
     * Becomes true on the first call to load; until then setUserVisibleHint leaves the player
     * alone.
     */
    public boolean loaded;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public VideoFragment2() {
        // Required empty public constructor
    }

    /**
     * The URL goes into the arguments bundle rather than a field so it is still there when the
     * system re-creates the fragment through the empty constructor.
     */
    public static VideoFragment2 newInstance(String videoUrl) {
        VideoFragment2 fragment = new VideoFragment2();
        Bundle args = new Bundle();
        args.putString(VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        User.getCurrentUser(app).isDevelopment();

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives "" instead of null, which onActivityCreated treats as nothing to
            // play.
            videoUrl = getArguments().getString(VIDEO_URL, "");
        }

        // The application context is cast to PepApp; it supplies typefaces and URL regexes and is
        // the context the player is built with.
        app = (PepApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_video2, container, false);

        webView = view.findViewById(R.id.fragment_video_webview);

        playerView = view.findViewById(R.id.fragment_player_view);
        progressBar = view.findViewById(R.id.video_progress_bar);
        curtainLayout = view.findViewById(R.id.fragment_video_curtain);
        loaderText = view.findViewById(R.id.loader_text);
        loader = view.findViewById(R.id.loader);
        reportErrorButton = view.findViewById(R.id.report_error);
        loaderText.setTypeface(Utils.getTypeface(app, "typeface_roboto_condensed_regular"));
        reportErrorButton.setTypeface(Utils.getTypeface(app, "typeface_roboto_condensed_bold"));

        // Start state: only the curtain is visible. load later reveals playerView or webView, and
        // the report button appears only on the error or unsupported paths.
        webView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        curtainLayout.setVisibility(View.VISIBLE);
        reportErrorButton.setVisibility(View.GONE);

        // 1. Create default Track Selector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection switches among a stream's quality variants using the bandwidth the
        // meter measures, which matters for HLS streams that list several renditions.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // 2. Create Player
        player = ExoPlayerFactory.newSimpleInstance(app, trackSelector);
        playerView.setPlayer(player);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility changes start or pause playback only after load has run; a page that becomes
        // visible resumes playing.
        if (loaded) {
            if (isVisibleToUser) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!videoUrl.isEmpty()) {
            if (videoUrl.contains("youtube.com") || videoUrl.contains(".mp4") || videoUrl.contains(".m3u8")) {
                load(videoUrl);
            } else {
                // Resolve the playable URL first; it is passed back through load()
                VideoBurglar videoBurglar = new VideoBurglar(this);
                videoBurglar.execute(videoUrl, app.getRegex(videoUrl));
            }
        }
    }

    @Override
    public void load(final String newUrl) {

        // load can be called back after the fragment has left its activity, for example when the
        // resolver finishes late; it then does nothing.
        if (app == null || !isAdded()) return;

        if (User.getCurrentUser(app).isDevelopment()) {
            String message = "load: " + newUrl;
        }
        loaded = true;

        // A Handler built with no argument binds to the calling thread's looper, so load must run
        // on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // Appends the poor-connection message to whatever loader text is showing, if the fragment
        // is still attached.
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    loaderText.setText(String.format("%s %s", loaderText.getText(), getString(R.string.message_poor_internet_connection)));
                }
            }
        };

        // Fires after 8000 ms unless a path cancels it first: video size known, player error, the
        // unsupported branch, or page finished.
        handler.postDelayed(timeoutRunnable, 8000);

        if (newUrl.contains(".mp4") || newUrl.contains(".m3u8")) {
            // The final true allows redirects that switch between http and https, so such a
            // redirect is followed instead of failing.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                    Util.getUserAgent(app, getString(R.string.app_name)), null,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                    DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                    true);
            // Wrapping the HTTP factory lets the same source also read non-HTTP URIs, while http
            // and https requests go to the HTTP factory.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(app, null, httpDataSourceFactory);
            // This is the MediaSource representing the media to be played.
            BaseMediaSource mediaSource;
            // Installs the store only when another handler is the default, so repeated loads leave
            // it in place.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            if (newUrl.contains(".m3u8")) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(newUrl));
            } else {
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(newUrl));
            }

            // Preparing starts buffering; frames advance only while playWhenReady is true, which
            // setUserVisibleHint sets.
            player.prepare(mediaSource);
            playerView.setVisibility(View.VISIBLE);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Fits the video inside the view. Example: a 1920x1080 video has ratio 1.78
                    // and a 1080x1920 view has 0.5625; the video is wider, so the view keeps full
                    // width and its height becomes 1080 / 1.78, about 607.
                    double videoRatio = width * 1.0 / height;
                    double viewRatio = playerView.getWidth() * 1.0 / playerView.getHeight();
                    if (videoRatio > viewRatio) {
                        int newVideoHeight = (int) (playerView.getWidth() / videoRatio);
                        playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, newVideoHeight
                        ));
                    } else {
                        // Otherwise the view keeps full height, takes a width computed from its
                        // height and viewRatio, and is centred horizontally.
                        int newVideoWidth = (int) (playerView.getHeight() * viewRatio);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                newVideoWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        playerView.setLayoutParams(layoutParams);
                    }

                    // The first size report counts as success and cancels the slow-connection
                    // notice.
                    handler.removeCallbacks(timeoutRunnable);

                    // After 300 ms, if still attached, playback seeks to 100 ms and the curtain
                    // hides.
                    playerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                player.seekTo(100);
                                curtainLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 300);
                }

                @Override
                public void onRenderedFirstFrame() {

                }
            });

            // Only onPlayerError has a body; the other overrides are empty.
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Playback errors on an https URL are retried once as plain http. The retry
                    // runs load() again, which adds its own pair of listeners to the same player,
                    // so this listener leaves first. Any URL without "https" goes straight to the
                    // error UI.
                    if (newUrl.contains("https")) {
                        player.removeListener(this);
                        load(newUrl.replace("https:", "http:"));
                    } else {
                        loader.setVisibility(View.GONE);
                        loaderText.setText(R.string.message_video_error);
                        ((VideoActivity) getActivity()).setErrorLoadingVideo();
                        // The report button sends the fragment's original videoUrl, not the
                        // resolved newUrl that failed.
                        reportErrorButton.setText(R.string.menu_report_issue);
                        reportErrorButton.setVisibility(View.VISIBLE);
                        reportErrorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((VideoActivity) getActivity()).reportVideoError(videoUrl);
                            }
                        });
                    }
                    // Cancelled on both branches; a retried load posts its own timeout.
                    handler.removeCallbacks(timeoutRunnable);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });


        } else if (!DeviceInfo.isModernVersion()) {
            // Reached when the URL is not a direct stream and DeviceInfo does not report a modern
            // version: no WebView is tried, and the button opens the original videoUrl in a
            // browser.
            loader.setVisibility(View.GONE);
            loaderText.setText(R.string.message_video_not_supported);
            reportErrorButton.setText(R.string.settings_browser_title);
            reportErrorButton.setVisibility(View.VISIBLE);
            reportErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).logFirebaseEvent("open_in_browser_video");
                    ((BaseActivity) getActivity()).openInBrowser(videoUrl);
                }
            });
            handler.removeCallbacks(timeoutRunnable);
        } else {

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished runs for each page the WebView finishes, so the curtain
                    // removal below may be scheduled more than once.
                    webView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(timeoutRunnable);

                    // The curtain stays for 3000 ms after the page finishes, then hides if the
                    // fragment is still attached.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                curtainLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 3000);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded inside this WebView rather than handed to an
                    // external app; returning true tells the WebView it is handled, so it is
                    // loaded once.
                    view.loadUrl(url);
                    return true;
                }
            });

            // The cache is cleared and disabled, so every load is fetched from the network.
            webView.clearCache(true);
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are on because embedded players are script-driven pages;
            // script may also open windows without a user gesture.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setEnableSmoothTransition(true);

            try {
                if (newUrl.contains("dailymotion")) {
                    // In String.format "%%" prints a single percent, so the frame sizes come out
                    // as 100%; the URL is HTML-encoded first, so a quote in it cannot end the src
                    // attribute.
                    String htmlString = "<iframe src=\"%s\" style=\"border: 0; position: absolute; top:0; left:0; right:0; bottom:0; width:100%%; height:100%%\"></iframe>";
                    htmlString = String.format(htmlString, TextUtils.htmlEncode(newUrl));
                    String html = "<!DOCTYPE html><html><body>" + htmlString + "</body></html>";
                    // The Dailymotion URL is not loaded directly; it plays inside an iframe that
                    // fills the whole WebView.
                    webView.loadData(html, "text/html", "utf-8");
                } else  if (newUrl.contains("youtube.com")){
                    // The quality parameter joins the URL's query, or starts one.
                    webView.loadUrl(newUrl.concat(newUrl.contains("?") ? "&vq=medium" : "?vq=medium"));
                } else {
                    webView.loadUrl(newUrl);
                }
            } catch (Exception e) {
                // Any exception while loading is recorded to Crashlytics and printed. The curtain
                // then stays up and the timeout message still appears after 8000 ms.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }


        }

    }

    @Override
    public void onPause() {
        if (User.getCurrentUser(app).isDevelopment()) {
            String message = "onPause: " + videoUrl;
        }
        super.onPause();
        // Pauses native playback and suspends WebView processing, including any embedded player.
        player.setPlayWhenReady(false);
        webView.onPause();
    }

    @Override
    public void onDetach() {
        if (User.getCurrentUser(app).isDevelopment()) {
            String message = "onDetach: " + videoUrl;
        }
        super.onDetach();
        // On detach, the player stops and is released, and the WebView is pointed at a blank page
        // to halt any embedded playback.
        player.stop();
        // The player cannot be used again after release; only a new onCreateView builds another.
        player.release();
        webView.loadUrl("about:blank");
    }
}

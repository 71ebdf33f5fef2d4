/*
 * Plays one video URL either in a native VideoView or inside a WebView and reports load failures
 * to the hosting activity. onCreate reads the URL argument and the application object, and
 * onCreateView hides both players behind a curtain. onActivityCreated passes YouTube, .mp4 and
 * .m3u8 URLs straight to load and sends any other URL, with a regex from the app, to VideoBurglar,
 * which answers through the same load callback. load picks the player, arms an 8-second notice
 * about a slow connection, and removes the curtain once the video is prepared or the page has
 * finished. Visibility hints later start or pause playback, but only after load has run.
 */
package com.calrodex.pepnews.fragments;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrodex.pepnews.BaseActivity;
import com.calrodex.pepnews.PepApp;
import com.calrodex.pepnews.R;
import com.calrodex.pepnews.activities.VideoActivity;
import com.calrodex.pepnews.helpers.DeviceInfo;
import com.calrodex.pepnews.helpers.Utils;
import com.calrodex.pepnews.services.VideoBurglar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tuyenmonkey.mkloader.MKLoader;

public class VideoFragment extends Fragment implements VideoBurglar.Loader
{
    public static final String TAG = VideoFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the URL and onCreate reads it back.
     */
    public static final String VIDEO_URL = "video_url";

    public String videoUrl;
    /**
     * Set by load; until then setUserVisibleHint does nothing, so it never starts or pauses a
     * VideoView that has no source.
     */
    public boolean loadRequested;

    public PepApp app;

    /**
     * Created lazily on the first touch of the video and reused afterwards.
     */
    public MediaController mediaController;

    public WebView webView;
    public VideoView videoView;
    public ProgressBar progressBar;
    public FrameLayout curtain;
    public TextView loaderText;
    public MKLoader loader;
    public Button reportErrorButton;

    public static VideoFragment newInstance(String videoUrl)
    {
        VideoFragment videoFragment = new VideoFragment();

        Bundle bundle = new Bundle();
        bundle.putString(VIDEO_URL, videoUrl);
        videoFragment.setArguments(bundle);

        return videoFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void load(String url)
    {
        // A callback arriving after the fragment has left its activity, or before onCreate set
        // app, is ignored.
        if (app == null || !isAdded()) return;

        loadRequested = true;

        // A Handler built this way uses the calling thread's Looper, so load has to be called on a
        // thread that has one.
        final android.os.Handler handler = new android.os.Handler();
        final Runnable timeoutRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The delayed task can fire after the fragment is gone, so it only touches views
                // while still added. It appends to the current text, so the existing loading
                // message stays in front of the notice.
                if(isAdded()) {
                    loaderText.setText(String.format("%s %s", loaderText.getText(), getString(R.string.message_poor_internet_connection)));
                }
            }
        };
        handler.postDelayed(timeoutRunnable, 8000);

        // The check is a plain substring match, looser than the ".mp4" and ".m3u8" tests in
        // onActivityCreated; a YouTube URL without those substrings takes the WebView branch.
        if(url.contains("mp4") || url.contains("m3u8")) {

            videoView.setVideoURI(Uri.parse(url));
            videoView.setVisibility(View.VISIBLE);

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    loader.setVisibility(View.GONE);
                    loaderText.setText(R.string.message_video_error);

                    ((VideoActivity) getActivity()).setErrorLoadingVideo();

                    reportErrorButton.setText(R.string.menu_report_issue);
                    reportErrorButton.setVisibility(View.VISIBLE);
                    reportErrorButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((VideoActivity) getActivity()).reportVideoError(videoUrl);
                        }
                    });

                    handler.removeCallbacks(timeoutRunnable);

                    return true;
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (mediaController == null) {
                        mediaController = new MediaController(app);
                        videoView.setMediaController(mediaController);
                        mediaController.show();
                    } else {
                        mediaController.show();
                    }
                    return true;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Fits the video to the view's aspect ratio. For a 1920x1080 video (ratio
                    // 1.78) in a 1080x1920 view (ratio 0.56), the video is wider, so it takes the
                    // full width and a height of 1080 / 1.78, about 607 px. Otherwise it keeps
                    // full height, takes a width of height × viewRatio, and centers horizontally.
                    double videoRatio = (mp.getVideoWidth() * 1.0) / mp.getVideoHeight();
                    double viewRatio = (videoView.getWidth() * 1.0) / videoView.getHeight();

                    if(videoRatio > viewRatio) {
                        int height = (int)(videoView.getWidth() / videoRatio);
                        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, height);
                        videoView.setLayoutParams(videoLayoutParams);
                    } else {
                        int width = (int)(videoView.getHeight() * viewRatio);
                        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                                width, RelativeLayout.LayoutParams.MATCH_PARENT);
                        videoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        videoView.setLayoutParams(videoLayoutParams);
                    }

                    // Preparation succeeded, so the slow-connection notice is cancelled.
                    handler.removeCallbacks(timeoutRunnable);

                    // The curtain is removed 300 ms later, and only if the fragment is still added
                    // when the task runs.
                    videoView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(isAdded()) curtain.setVisibility(View.GONE);
                        }
                    }, 300);

                }
            });

        } else {
            // Only modern OS versions play the video in the WebView
            if (DeviceInfo.isModernVersion()) {
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Loads the redirect in this same WebView rather than in an external app;
                        // returning true tells the WebView it is handled, so it is loaded once.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        webView.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(timeoutRunnable);
                        webView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(isAdded()) curtain.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                });

                // Clearing the cache, no-cache mode and a disabled app cache together make each
                // load fetch the page again.
                webView.clearCache(true);

                WebSettings webViewSettings = webView.getSettings();

                // Embedded players need JavaScript and DOM storage; wide viewport with overview
                // mode scales the page to fit the view.
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webViewSettings.setDefaultTextEncodingName("utf-8");

                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setUseWideViewPort(true);

                webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webViewSettings.setAppCacheEnabled(false);
                webViewSettings.setDomStorageEnabled(true);
                webViewSettings.setLayoutAlgorithm(WebSettings.
                        LayoutAlgorithm.NARROW_COLUMNS);
                webViewSettings.setEnableSmoothTransition(true);

                try {
                    // Dailymotion URLs are wrapped in a full-size iframe and loaded as inline
                    // HTML; the doubled %% in the format string becomes one literal %, so
                    // "width:100%%" renders as "width:100%".
                    if (url.contains("dailymotion")) {
                        String dailymotionContent = String.format("<iframe " +
                                        "src=\"%s\" " +
                                        "style=\"border: 0; position: absolute; top:0; left:0; " +
                                        "right:0; bottom:0; width:100%%; height:100%%\">" +
                                        "</iframe>",
                                url);
                        webView.loadData(
                                "<!DOCTYPE html><html><body>" + dailymotionContent + "</body></html>",
                                "text/html",
                                "utf-8");
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            } else {
                // Old version of the OS
                loader.setVisibility(View.GONE);

                // The same button that reports errors in the native branch is relabelled here to
                // log an event and open the URL in a browser.
                loaderText.setText(R.string.message_video_not_supported);

                reportErrorButton.setText(R.string.settings_browser_title);
                reportErrorButton.setVisibility(View.VISIBLE);
                reportErrorButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((BaseActivity) getActivity()).logFirebaseEvent("open_in_browser_video");
                        ((BaseActivity) getActivity()).openInBrowser(videoUrl);
                    }
                });

                // Nothing loads on this path, so the slow-connection notice is cancelled.
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // An empty URL loads nothing and leaves the curtain showing. Other URLs need VideoBurglar
        // to extract a playable address using the app's regex for that URL before load is called.
        if (!videoUrl.isEmpty()) {
            if (videoUrl.contains("youtube.com") || videoUrl.contains(".mp4") || videoUrl.contains(".m3u8")) {
                load(videoUrl);
            } else {
                new VideoBurglar(this).execute(videoUrl, app.getRegex(videoUrl));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields an empty string, which onActivityCreated treats as nothing to
            // load.
            videoUrl = getArguments().getString(VIDEO_URL, "");
        }

        // The cast assumes the application object is a PepApp; load and the typeface calls depend
        // on this field.
        app = (PepApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_video, container, false);

        webView = mainView.findViewById(R.id.fragment_video_webview);
        videoView = mainView.findViewById(R.id.fragment_video_view);
        progressBar = mainView.findViewById(R.id.video_progress_bar);
        curtain = mainView.findViewById(R.id.fragment_video_curtain);
        loaderText = mainView.findViewById(R.id.loader_text);
        loader = mainView.findViewById(R.id.loader);

        reportErrorButton = mainView.findViewById(R.id.report_error);

        loaderText.setTypeface(Utils.getTypeface(app, "typeface_roboto_condensed_regular"));
        reportErrorButton.setTypeface(Utils.getTypeface(app, "typeface_roboto_condensed_bold"));

        // Both players start hidden under the curtain; load reveals the one it uses.
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        curtain.setVisibility(View.VISIBLE);
        reportErrorButton.setVisibility(View.GONE);

        return mainView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Stops native playback and blanks the WebView so that neither keeps playing after the
        // fragment leaves its activity.
        videoView.stopPlayback();
        webView.loadUrl("about:blank");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // stopPlayback is used rather than pause, and onResume only resumes the WebView, so native
        // playback is not restarted when the fragment resumes.
        videoView.stopPlayback();
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        if(!loadRequested) return;

        // Becoming visible starts the native player; being hidden hides the controls and pauses
        // when the player allows it, stopping it otherwise.
        if (isVisibleToUser) {
            // Fragment is visible
            videoView.start();
        } else {
            // Fragment is hidden
            if (mediaController != null) mediaController.hide();

            if (videoView.canPause()) {
                videoView.pause();
            } else {
                videoView.stopPlayback();
            }
        }
    }

}

/*
 * Plays a promotion video full screen for the calling activity and reports how playback ended
 * through setResult, with a "result" extra holding one of the four result codes and, on failures,
 * an "errorMessage" extra. onCreate reads the video id and developer key from the launching intent
 * and initializes the YouTube player view. If that initialization fails, playWithVideoView swaps
 * layouts, runs the nested extractor on a background thread to fetch stream information, and plays
 * the chosen stream in a VideoView. Playback callbacks record player state in ytPlayerState, which
 * onPause and onResume read to decide whether to resume. Each result path calls prepareFinish,
 * records mResult and then calls finish, and onDestroy writes UNDEFINED_RESULT only when none of
 * them ran.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Resource;
import com.galvivo.sdk.R;
import com.galvivo.ui.effect.ColorAnimation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class PromotionVideoActivity extends YouTubeBaseActivity {
    private final static String TAG = "PromotionVideoActivity";

    /**
     * Player states written by the playback callbacks; the two BACKGROUND_ values are set only in
     * onPause and tell onResume whether to restart playback.
     */
    private enum YTPlayerState {
        PLAYING, STARTED, PAUSED, STOPED, ENDED, BUFFERING, SEEK_TO,
        BACKGROUND_PLAYING, BACKGROUND_PAUSED
    }

    /**
     * Codes written to the "result" extra of the returned intent and mirrored in mResult; every
     * path reports them with RESULT_OK, so callers must read the extra rather than the result
     * code.
     */
    public final static int UNABLE_TO_PLAY = 2;
    public final static int VIDEO_PLAY_CANCELED = 1;
    public final static int VIDEO_PLAY_FINISHED = 0;
    public final static int UNDEFINED_RESULT = -1;

    /**
     * Launching intent; each result intent is built as a copy of it, so the caller gets its own
     * extras back with "result" (and possibly "errorMessage") added.
     */
    Intent mIntent;
    private final Activity mActivity = this;

    private String mYTVideoId = null;
    private String mYTDeveloperKey = null;
    private long mDelayToShowCloseButton = -1;
    private long mDelayToHideCloseButton = -1;

    private YouTubeControlDialog mYTCtrlDialog;

    private YouTubePlayerView mYTPlayerView;
    private YouTubePlayer mYTPlayer;
    /**
     * Starts as STOPED, so a stop reported before any end event does not finish the activity.
     */
    private YTPlayerState ytPlayerState = YTPlayerState.STOPED;

    private VideoView mVideoView = null;
    /**
     * Playback position in milliseconds saved in onPause and sought back to in onResume for the
     * VideoView path.
     */
    private int mCurrentPosition = 0;

    /**
     * Stays UNDEFINED_RESULT until a result path runs; onDestroy checks it to avoid overwriting a
     * result already set.
     */
    private int mResult = UNDEFINED_RESULT;

    /**
     * YouTube player initialize listener
     */
    YouTubePlayer.OnInitializedListener mOnInitializeListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // Kept so prepareFinish, onResume and onDestroy can reach the player; loadVideo both
            // loads and starts playback, so no separate play call is needed here.
            mYTPlayer = player;
            player.setOnFullscreenListener(mOnFullScreenListener);
            player.setFullscreen(true);

            player.setPlaybackEventListener(mPlaybackEventListener);
            player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

            player.setPlayerStateChangeListener(mPlayerStateChangeListener);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            player.loadVideo(mYTVideoId);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            // Any initialization failure falls back to the extractor and VideoView path instead of
            // ending the activity.
            playWithVideoView();
        }
    };

    /**
     * Registered before setFullscreen(true) but does nothing with the change.
     */
    YouTubePlayer.OnFullscreenListener mOnFullScreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean isFullscreen) {
        }
    };

    YouTubePlayer.PlaybackEventListener mPlaybackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onStopped() {
            LoggerImpl.iB(TAG, "PEL::onStopped()");

            // The state is checked before it is overwritten below, so only a stop that follows
            // onVideoEnded finishes the activity; e.g. STARTED then ENDED then onStopped reports
            // VIDEO_PLAY_FINISHED, while a stop after PAUSED just records STOPED.
            if (ytPlayerState == YTPlayerState.ENDED) {
                LoggerImpl.iB(TAG, "::PEL::onStopped() : with Video Ended");
                onFinishVideo();
            }

            ytPlayerState = YTPlayerState.STOPED;
        }

        @Override
        public void onSeekTo(int timeMillis) {
            LoggerImpl.iB(TAG, "PEL::onSeekTo(" + timeMillis + ")");

            ytPlayerState = YTPlayerState.SEEK_TO;
        }

        @Override
        public void onPlaying() {
            LoggerImpl.iB(TAG, "PEL::onPlaying()");
            ytPlayerState = YTPlayerState.PLAYING;

            // The close button dialog is hidden while the video plays and shown again in onPaused,
            // so with the YouTube player the button is only reachable while paused.
            if (mYTCtrlDialog != null)
                mYTCtrlDialog.dismiss();
        }

        @Override
        public void onPaused() {
            LoggerImpl.iB(TAG, "PEL::onPaused()");
            // If the activity's onPause already marked BACKGROUND_PLAYING, a pause caused by
            // leaving the screen keeps that mark so onResume restarts playback; the null check on
            // the dialog also covers the case where onPause has already dropped it.
            if (ytPlayerState != YTPlayerState.BACKGROUND_PLAYING)
                ytPlayerState = YTPlayerState.PAUSED;

            if (mYTCtrlDialog != null)
                mYTCtrlDialog.show();
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            LoggerImpl.iB(TAG, "PEL::onBuffering(" + isBuffering + ")");

            ytPlayerState = YTPlayerState.BUFFERING;
        }
    };

    YouTubePlayer.PlayerStateChangeListener mPlayerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onLoading() {
            LoggerImpl.iB(TAG, "PSCL::onLoading()");
        }

        @Override
        public void onLoaded(String videoId) {
            LoggerImpl.iB(TAG, "PSCL::onLoaded(" + videoId + ")");
        }

        @Override
        public void onAdStarted() {
            LoggerImpl.iB(TAG, "PSCL::onAdStarted()");
        }

        @Override
        public void onVideoStarted() {
            LoggerImpl.iB(TAG, "PSCL::onVideoStarted()");

            ytPlayerState = YTPlayerState.STARTED;
        }

        @Override
        public void onVideoEnded() {
            LoggerImpl.iB(TAG, "PSCL::onVideoEnded()");

            ytPlayerState = YTPlayerState.ENDED;
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            LoggerImpl.iB(TAG, "PSCL::onError(" + errorReason + ")");

            // UNAUTHORIZED_OVERLAY가 전달되는 경우 무시한다.
            if (errorReason == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)
                return;

            // From here on, any other error ends the activity with UNABLE_TO_PLAY and the
            // lower-cased enum name as the message; e.g. NETWORK_ERROR is reported as
            // "network_error".
            prepareFinish();

            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNABLE_TO_PLAY);
            intent.putExtra("errorMessage", errorReason.toString().toLowerCase(Locale.ROOT));
            mActivity.setResult(Activity.RESULT_OK, intent);

            mResult = UNABLE_TO_PLAY;
            finish();
        }
    };

    /**
     * Only constructs the dialog; it becomes visible when onPaused calls show.
     */
    private void initControlDialog() {
        mYTCtrlDialog = new YouTubeControlDialog(mActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(Resource.getLayoutId(this, "promotion_video_main"));

        mIntent = getIntent();
        Android.setSystemUiVisibility(getWindow().getDecorView());

        mYTVideoId = mIntent.getStringExtra("videoId");
        mYTDeveloperKey = mIntent.getStringExtra("developerId");

        /**
         * Video ID 혹은 Developer Key가 중 하나라도 비어 있는 경우 finish한다.
         */
        if (TextUtils.isEmpty(mYTVideoId) || TextUtils.isEmpty(mYTDeveloperKey)) {
            // With either extra missing, the player view is never initialized and the caller
            // receives UNABLE_TO_PLAY with "invalid_parameter".
            prepareFinish();

            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNABLE_TO_PLAY);
            intent.putExtra("errorMessage", "invalid_parameter");
            mActivity.setResult(Activity.RESULT_OK, intent);

            mResult = UNABLE_TO_PLAY;
            finish();
        } else {
            mYTPlayerView = findViewById(Resource.getViewId(this, "player"));
            mYTPlayerView.initialize(mYTDeveloperKey, mOnInitializeListener);
        }

        // Runs in both branches, so a dialog exists even when finish has already been requested.
        initControlDialog();
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed without calling super, so the activity only ends through the
        // close button, the end of playback, an error, or the system.
        LoggerImpl.iB(TAG, "onBackPressed()");
        // don't allow canceled.
    }

    public void onCancelVideo() {
        // Posting to the main looper lets this run from any thread, and the finish sequence runs
        // after the current callback returns; the close button in YouTubeControlDialog calls this
        // method.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();

                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_CANCELED);
                mActivity.setResult(Activity.RESULT_OK, intent);

                mResult = VIDEO_PLAY_CANCELED;
                finish();
            }
        });
    }

    public void onFinishVideo() {
        // Called from onStopped after ENDED and from the VideoView completion listener; both lead
        // to the same posted finish with VIDEO_PLAY_FINISHED.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();

                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_FINISHED);
                mActivity.setResult(Activity.RESULT_OK, intent);

                mResult = VIDEO_PLAY_FINISHED;
                finish();
            }
        });
    }

    /**
     * Releases whichever player is active and clears the field, so later calls from onResume,
     * onDestroy or a second result path find null and skip the player.
     */
    private void prepareFinish() {
        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    protected void onPause() {
        LoggerImpl.iB(TAG, "onPause()");

        // Only an explicit PAUSED, or one kept from an earlier pause, survives as BACKGROUND_PAUSED.
        // Every other state, including BUFFERING or SEEK_TO, becomes BACKGROUND_PLAYING, and
        // onResume calls play() for that state only.
        ytPlayerState = (ytPlayerState == YTPlayerState.PAUSED || ytPlayerState == YTPlayerState.BACKGROUND_PAUSED)
            ? YTPlayerState.BACKGROUND_PAUSED
            : YTPlayerState.BACKGROUND_PLAYING;

        // Position is read before pausing so onResume can seek back to the same point.
        if (mVideoView != null) {
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

        // The dialog is dismissed and dropped on every pause, and onResume or onPrepared builds a
        // new one.
        if (mYTCtrlDialog != null) {
            mYTCtrlDialog.dismiss();
            mYTCtrlDialog = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LoggerImpl.iB(TAG, "onResume()");
        // Only BACKGROUND_PLAYING resumes; a video the user had paused becomes BACKGROUND_PAUSED
        // in onPause and stays paused, and after release in prepareFinish the player is null and
        // nothing runs.
        if (mYTPlayer != null) {
            if (ytPlayerState == YTPlayerState.BACKGROUND_PLAYING) {
                LoggerImpl.iB(TAG, "::onResume() : mYTPlayer's video is not ended. Try to play.");
                mYTPlayer.play();
            } else {
                LoggerImpl.iB(TAG, "::onResume() : mYTPlayer's video is ended. Do nothing.");
            }
        }

        if (mVideoView != null) {
            // Seeks to the saved position before start, e.g. a pause at 12000 ms resumes at 12000
            // ms rather than from the beginning.
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.start();
        }

        // Create close button if control dialog is not exist.
        if (mYTCtrlDialog == null) {
            initControlDialog();
        }
    }

    @Override
    protected void onDestroy() {
        LoggerImpl.iB(TAG, "onDestroy()");
        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }

        // Covers destruction without any result path, e.g. the system finishing the activity, so
        // the caller still gets a "result" extra.
        if (mResult == UNDEFINED_RESULT) {
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNDEFINED_RESULT);
            mActivity.setResult(Activity.RESULT_OK, intent);
        }

        super.onDestroy();
    }

    private void playWithVideoView() {
        // Replacing the content view removes the YouTube player view; from here on only mVideoView
        // plays.
        setContentView(Resource.getLayoutId(this, "promotion_video_sub"));

        mVideoView = findViewById(Resource.getViewId(this, "vv_youtube"));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LoggerImpl.iB(TAG, "::OCL::onCompletion(MediaPlayer)");
                onFinishVideo();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LoggerImpl.iB(TAG, "::OCL::onError(MediaPlayer, what(" + what + "), extra(" + extra + "))");

                prepareFinish();

                Intent intent = new Intent(mIntent);
                intent.putExtra("result", UNABLE_TO_PLAY);
                intent.putExtra("errorMessage", "mediaplayer_error");
                mActivity.setResult(Activity.RESULT_OK, intent);

                mResult = UNABLE_TO_PLAY;
                finish();
                // Returning true marks the error as handled, so the MediaPlayer does not also call
                // the completion listener and report a finished video.
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Rebuilds the close button dialog on the main thread if onPause dropped it before
                // the stream was ready.
                if (mYTCtrlDialog == null) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initControlDialog();
                        }
                    });
                }
            }
        });

        // The extractor delivers both callbacks on the main thread, so they can touch mVideoView
        // and finish directly.
        new YouTubeExtractor(mYTVideoId).startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
            @Override
            public void onSuccess(YouTubeExtractor.YouTubeExtractorResult result) {
                Uri videoUri = result.getVideoUri();
                // A null URI means no stream matched any preferred quality, which is reported
                // through the same failure path as a network or parse error.
                if (videoUri == null) {
                    onFailure(new Error("no stream in a preferred quality"));
                    return;
                }
                mVideoView.setVideoURI(videoUri);
                mVideoView.start();
            }

            @Override
            public void onFailure(Error error) {
                prepareFinish();

                Intent intent = new Intent(mIntent);
                intent.putExtra("result", UNABLE_TO_PLAY);
                intent.putExtra("errorMessage", "extractor_error");
                mActivity.setResult(Activity.RESULT_OK, intent);

                mResult = UNABLE_TO_PLAY;
                finish();
            }
        });
    }

    /**
     * Fetches video information for one id over HTTPS on a background HandlerThread, parses the
     * form-encoded response into stream URLs keyed by their "itag" value, picks the first one
     * found in the preferred quality order, and posts the result or an Error to the main thread.
     */
    private static final class YouTubeExtractor {
        // region Constant Variable
        public static final int YOUTUBE_VIDEO_QUALITY_HD_1080 = 37;
        /**
         * Compared against each stream's "itag" parameter when choosing which stream URL to
         * return.
         */
        public static final int YOUTUBE_VIDEO_QUALITY_HD_720 = 22;
        public static final int YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18;
        public static final int YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36;
        // endregion

        // region Member Variable
        private boolean mCancelled;

        /**
         * Opened and disconnected inside the background runnable of startExtracting.
         */
        private HttpsURLConnection mConnection;

        private final String mVideoIdentifier;
        /**
         * Consumed from the front, one entry per startExtracting call; an empty entry adds no "el"
         * parameter, and with four entries a fifth call on the same instance finds the list empty
         * and get(0) throws.
         */
        private final List<String> mElFields;
        private List<Integer> mPreferredVideoQualities;
        // endregion

        public YouTubeExtractor(@NonNull final String videoIdentifier) {
            mVideoIdentifier = videoIdentifier;
            mElFields = new ArrayList<>(Arrays.asList("embedded", "detailpage", "vevo", ""));
            // List order is the preference order: the first quality present among the parsed
            // streams wins, starting with MEDIUM_360.
            mPreferredVideoQualities = Arrays.asList(
                YOUTUBE_VIDEO_QUALITY_MEDIUM_360,
                YOUTUBE_VIDEO_QUALITY_SMALL_240,
                YOUTUBE_VIDEO_QUALITY_HD_720,
                YOUTUBE_VIDEO_QUALITY_HD_1080
            );
        }

        // region Public Method
        // Getter & Setter
        public List<Integer> getPreferredVideoQualities() {
            return mPreferredVideoQualities;
        }
        public void setPreferredVideoQualities(@NonNull List<Integer> videoQuality) {
            mPreferredVideoQualities = videoQuality;
        }

        public void startExtracting(@NonNull final YouTubeExtractorListener listener) {
            // E.g. the first call builds "&el=embedded", the fourth takes the empty entry and
            // leaves the parameter out.
            String elField = mElFields.get(0);
            mElFields.remove(0);

            if (elField.length() > 0)
                elField = "&el=" + elField;

            final String language = Locale.getDefault().getLanguage();

            // The device's default language is sent both as the "hl" query value and as the
            // Accept-Language header.
            final String link = String.format("https://www.youtube.com/get_video_info?video_id=%s%s&ps=default&eurl=&gl=US&hl=%s",
                mVideoIdentifier, elField, language);

            // Make extract thread with background priority.
            final HandlerThread localThread = new HandlerThread("YouTubeExtractorThread", Process.THREAD_PRIORITY_BACKGROUND);
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            localThread.start();

            // Get handler of each thread.
            final Handler localHandler = new Handler(localThread.getLooper());
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            // Network and parsing run on the background thread; only listener calls are posted to
            // the main thread.
            localHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection = (HttpsURLConnection) new URL(link).openConnection();
                        mConnection.setRequestProperty("Accept-Language", language);

                        final BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));

                        final StringBuilder infoBuilder = new StringBuilder();
                        String line;
                        // Lines are joined without separators, and a cancel stops reading early
                        // and skips parsing.
                        while ((line = reader.readLine()) != null && !mCancelled)
                            infoBuilder.append(line);

                        reader.close();

                        if (!mCancelled) {
                            // Parse failures, including YouTubeExtractorException and missing
                            // stream parameters, throw into the catch below and reach the listener
                            // as onFailure.
                            final YouTubeExtractorResult result = getYouTubeResult(infoBuilder.toString());

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancellation is checked again on the main thread because
                                    // cancelExtracting may run between the post and its execution.
                                    if (!mCancelled && listener != null)
                                        listener.onSuccess(result);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mCancelled && listener != null)
                                    listener.onFailure(new Error(e));
                            }
                        });
                    } finally {
                        if (mConnection != null)
                            mConnection.disconnect();

                        // Quitting in finally ends the thread after this single request whether it
                        // succeeded, failed or was cancelled.
                        localThread.quit();
                    }
                }
            });
        }

        public void cancelExtracting() {
            mCancelled = true;
        }
        // endregion

        // region Static Method
        private static HashMap<String, String> getQueryMap(final String query, final String encode) throws UnsupportedEncodingException {
            // Splits on '&' and then '='; parts that do not split into exactly two pieces are
            // skipped, later duplicates overwrite earlier ones, and '+' left after decoding
            // becomes a space, e.g. "a=b%2Bc&flag&x=1=2" gives only a -> "b c".
            final HashMap<String, String> map = new HashMap<>();

            final String[] params = query.split("&");
            for (String param : params) {
                final String[] pair = param.split("=");
                if (pair.length != 2)
                    continue;

                map.put(pair[0], URLDecoder.decode(pair[1], encode).replace('+', ' '));
            }

            return map;
        }
        // endregion

        // region Private Method
        private YouTubeExtractorResult getYouTubeResult(final String info) throws UnsupportedEncodingException, YouTubeExtractorException {
            final HashMap<String, String> queryMap = getQueryMap(info, "UTF-8");
            // Without the stream map there is nothing to play, so the response's status, reason
            // and error code are put into the exception text.
            if (!queryMap.containsKey("url_encoded_fmt_stream_map")) {
                final StringBuilder exceptionString = new StringBuilder();
                exceptionString.append("Status: ").append(queryMap.get("status")).append('\n');
                exceptionString.append("Reason: ").append(queryMap.get("reason")).append('\n');
                exceptionString.append("Error code: ").append(queryMap.get("errorcode"));

                throw new YouTubeExtractorException(exceptionString.toString());
            }

            // Streams from both lists go through the same filtering below; adaptive entries are
            // appended after the regular ones.
            final List<String> fmtStreamMap = new ArrayList<>(Arrays.asList(queryMap.get("url_encoded_fmt_stream_map").split(",")));
            if (queryMap.containsKey("adaptive_fmts"))
                fmtStreamMap.addAll(Arrays.asList(queryMap.get("adaptive_fmts").split(",")));

            String videoUrl;
            String signature;
            String mimeType;

            HashMap<String, String> streamParams;
            final SparseArray<String> unalterableVideoUrls = new SparseArray<>();
            for (String stream : fmtStreamMap) {
                streamParams = getQueryMap(stream, "UTF-8");
                // Only the part of "type" before ';' is checked against MimeTypeMap; a stream
                // missing "type" or "itag" throws and fails the whole extraction.
                mimeType = streamParams.get("type").split(";")[0];
                videoUrl = streamParams.get("url");

                if (videoUrl == null)
                    continue;

                if (!MimeTypeMap.getSingleton().hasMimeType(mimeType))
                    continue;

                signature = streamParams.get("sig");
                // A separate "sig" value is appended to the URL as a "signature" parameter.
                if (signature != null)
                    videoUrl = videoUrl + "&signature=" + signature;

                // URLs that still carry no "signature" parameter, whether their own or appended
                // above, are skipped.
                if (!getQueryMap(videoUrl, "UTF-8").containsKey("signature"))
                    continue;

                // Keyed by the integer "itag"; a later stream with the same itag replaces an
                // earlier one.
                unalterableVideoUrls.put(Integer.parseInt(streamParams.get("itag")), videoUrl);
            }

            Uri videoUri = null;
            // E.g. if the map holds HD_720 and MEDIUM_360 streams, MEDIUM_360 is chosen because it
            // comes first in the preference list; if none match, videoUri stays null.
            for (Integer videoQuality : mPreferredVideoQualities) {
                if (unalterableVideoUrls.get(videoQuality, null) != null) {
                    videoUri = Uri.parse(unalterableVideoUrls.get(videoQuality));
                    break;
                }
            }

            // Each thumbnail URI is null when its key is absent from the response.
            final Uri mediumResUri = queryMap.containsKey("iurlmq") ? Uri.parse(queryMap.get("iurlmq")) : null;
            final Uri hqResUri = queryMap.containsKey("iurlhq") ? Uri.parse(queryMap.get("iurlhq")) : null;
            final Uri defaultResUri = queryMap.containsKey("iurl") ? Uri.parse(queryMap.get("iurl")) : null;
            final Uri standardResUri = queryMap.containsKey("iurlsd") ? Uri.parse(queryMap.get("iurlsd")) : null;

            return new YouTubeExtractorResult(videoUri, mediumResUri, hqResUri, defaultResUri, standardResUri);
        }
        // endregion

        public interface YouTubeExtractorListener {
            void onSuccess(@NonNull final YouTubeExtractorResult result);
            void onFailure(@NonNull final Error error);
        }

        /**
         * Immutable holder for the chosen video URI and up to four thumbnail URIs, any of which
         * may be null.
         */
        public static final class YouTubeExtractorResult {
            private final Uri mVideoUri;
            private final Uri mMediumThumbUri;
            private final Uri mHighThumbUri;
            private final Uri mDefaultThumbUri;
            private final Uri mStandardThumbUri;

            private YouTubeExtractorResult(final Uri videoUri, final Uri mediumUri, final Uri hqUri,
                                     final Uri defaultUri, final Uri stdUri) {
                mVideoUri = videoUri;

                mMediumThumbUri = mediumUri;
                mHighThumbUri = hqUri;
                mDefaultThumbUri = defaultUri;
                mStandardThumbUri = stdUri;
            }

            public Uri getVideoUri() {
                return mVideoUri;
            }

            public Uri getMediumThumbUri() {
                return mMediumThumbUri;
            }

            public Uri getHighThumbUri() {
                return mHighThumbUri;
            }

            public Uri getDefaultThumbUri() {
                return mDefaultThumbUri;
            }

            public Uri getStandardThumbUri() {
                return mStandardThumbUri;
            }
        }

        // region Local Exceptions
        public final class YouTubeExtractorException extends Exception {
            public YouTubeExtractorException(final String message) {
                super(message);
            }
        }
        // endregion
    }

    /**
     * Small window anchored to the top end of the screen holding the close button; touching the
     * button cancels playback.
     */
    public class YouTubeControlDialog extends Dialog {
        ImageView ivCloseButton;

        public YouTubeControlDialog(@NonNull final Context context) {
            super(context, R.style.ThemeOverlay_AppCompat_Dialog);

            // Not cancelable, so back presses and outside touches do not dismiss it.
            setCancelable(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(Resource.getLayoutId(context, "promotion_video_control_dialog"));

            Window window = getWindow();
            // No dimming, and FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the video
            // beneath it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setGravity(Gravity.TOP | Gravity.END);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            createCloseButton(context);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void createCloseButton(@NonNull Context context) {
            ivCloseButton = findViewById(Resource.getViewId(context, "iv_close_button"));

            Bitmap btnImg = BitmapFactory.decodeResource(context.getResources(), Resource.getDrawableId(context, "hive_promotion_btn_native_x"));
            // The decoded bitmap is scaled to its own width and height with filtering before being
            // set on the button.
            ivCloseButton.setImageBitmap(Bitmap.createScaledBitmap(btnImg, btnImg.getWidth(), btnImg.getHeight(), true));

            // The touch effect tints the button with translucent white while pressed, and the
            // click action ends the activity with VIDEO_PLAY_CANCELED through onCancelVideo.
            ColorAnimation.setTouchEffect(ivCloseButton,
                Color.argb(0x75, 0xFF, 0xFF, 0xFF), null, null, null, v -> {
                    onCancelVideo();
                });
        }


    }
}

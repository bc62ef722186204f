/*
 * Shows one full-screen video from the app's raw resources and closes it on completion, on a touch
 * or on Back. The intent supplies "moviePath", whose extension is stripped to name the raw
 * resource. It also supplies an optional "mute" flag, which is applied once the player is
 * prepared. Each lifecycle callback also forwards to Kiwi, and a destroy while finishing tells
 * native code that playback is over.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.amazon.android.Kiwi;
import com.zaldelix.zbuild.ZR;

public class ZVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnTouchListener {

    private boolean mute;
    private VideoView videoView;

    public static native void nativePlaybackFinished();

    private void onCreateZVideoActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This must run before setContentView below, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(this, ZR.layout.video_view, null);
        videoView = (VideoView)view.findViewById(ZR.id.video_player);
        videoView.setOnCompletionListener(this);
        videoView.setOnTouchListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();
        setContentView(view);

        mute = getIntent().getBooleanExtra("mute", false);
        String moviePath = getIntent().getStringExtra("moviePath");
        String movieName = moviePath.substring(0, moviePath.lastIndexOf('.'));
        Uri myUri = Uri.parse("android.resource://" + getPackageName()
                + "/raw/" + movieName);

        videoView.setVideoURI(myUri);
        videoView.start();
    }

    /**
     * Paired with onResumeZVideoActivity: the video stops while the activity is paused and starts
     * again on resume.
     */
    private void onPauseZVideoActivity() {
        videoView.pause();
        super.onPause();
    }

    private void onResumeZVideoActivity() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the default handling runs only when Kiwi reports that it did
        // not handle it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateZVideoActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply the dialog for this id; a null falls back to the framework's default.
        Dialog ret = Kiwi.onCreateDialog(this, id);
        return (ret != null) ? ret : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog ret = Kiwi.onCreateDialog(this, id);
        return (ret != null) ? ret : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
        // The screen closes for good: the engine hears that playback ended.
        if (isFinishing()) {
            nativePlaybackFinished();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back ends the video just as a touch does, and returning true keeps the key from
            // further handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        onPauseZVideoActivity();
        Kiwi.onPause(this);
    }

    /**
     * The MediaPlayer is reachable only once prepared, so muting and sizing are done here rather
     * than in onCreate.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The layout's video_player view must be a ZVideoView for this cast; its stored size
        // drives the aspect-ratio measure once requestLayout runs.
        ZVideoView zVideoView = (ZVideoView) videoView;
        zVideoView.mVideoWidth = mp.getVideoWidth();
        zVideoView.mVideoHeight = mp.getVideoHeight();
        zVideoView.requestLayout();
        if (mute) {
            mp.setVolume(0.0f, 0.0f);
        }
    }

    @Override
    public void onResume() {
        onResumeZVideoActivity();
        Kiwi.onResume(this);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false ignores the search key while the video plays.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch skips the rest of the video, and returning true consumes the event.
        finish();
        return true;
    }
}

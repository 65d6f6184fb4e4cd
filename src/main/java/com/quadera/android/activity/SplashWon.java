/*
 * Shows the prize-won screen. A bundled animation video plays scaled to the screen, and three
 * seconds after each start the title and the bottom button banner animate in. The running flag
 * links the parts: a new playback sets it, completion and onPause clear it, and onResume or a tap
 * on the video replays only when it is clear. Playback volume follows the ringer mode when a run
 * starts and whenever the ringer broadcast arrives while the activity is resumed.
 */
package com.quadera.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;

public class SplashWon extends BaseTitleActivity implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout bottomBanner;
    private TextView titleView;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    /**
     * Registered in onResume and unregistered in onPause, so ringer changes reach the player only
     * while the screen is in the foreground.
     */
    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            adjustVolumeForRinger();
        }
    };
    private IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    /**
     * Posted on the video view three seconds after a run starts. It clears the video background,
     * scales the title up from its centre and slides the banner up from bottomOffset pixels below
     * its place, each over one second, and then makes both visible.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            videoView.setBackgroundResource(R.color.transparent);

            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            titleView.setAnimation(scaleAnimation);
            TranslateAnimation animation = new TranslateAnimation(0, 0, bottomOffset, 0);
            animation.setDuration(1000);
            bottomBanner.setAnimation(animation);
            showContent();
        }
    };
    /**
     * True while a run is in progress. It starts as true so that the first onResume does not
     * replay before the video is prepared.
     */
    private boolean running = true;
    private int bottomOffset = 0;

    private void replayAnimation() {
        // A pending reveal is cancelled first, so content from an earlier run is never shown early
        // during the new one.
        videoView.removeCallbacks(hideRunnable);
        running = true;
        hideContent();
        adjustVolumeForRinger();
        videoView.seekTo(0);
        videoView.start();
        videoView.postDelayed(hideRunnable, 3000l);
    }

    private void adjustVolumeForRinger() {
        // mediaPlayer is null until the video is prepared, so ringer changes before then are
        // ignored. Normal mode plays at full volume, while silent and vibrate mute the player.
        if (mediaPlayer != null) {
            try {
                switch (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode()) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        mediaPlayer.setVolume(1, 1);
                        break;

                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        mediaPlayer.setVolume(0, 0);
                        break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                App.reportException(e);
            }
        }
    }

    private void hideContent() {
        titleView.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.GONE);
    }

    private void showContent() {
        titleView.setVisibility(View.VISIBLE);
        bottomBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btYouWonLater:
                finish();
                break;
            // Collect opens CollectPrizeDraw and closes this screen. onCreate disables the button
            // when prize collection is off.
            case R.id.btYouWonColect:
                Intent collectPrizeIntent = new Intent(this, CollectPrizeDraw.class);
                startActivity(collectPrizeIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_won);

        titleView = (TextView) findViewById(R.id.tvWonTitle);
        bottomBanner = (LinearLayout) findViewById(R.id.llBottomBaner);
        findViewById(R.id.btYouWonLater).setOnClickListener(this);
        findViewById(R.id.btYouWonColect).setOnClickListener(this);

        if (getIntent() != null) {
            // Currency and value are joined with no separator, so "$" and "10" give "$10".
            String prize = getIntent().getStringExtra("prizeCurrency") + getIntent().getStringExtra("prizeValue");
            ((TextView) findViewById(R.id.tvYouWonMessage)).setText(String.format(getString(R.string.dialog_you_won_message), prize));
        }

        if (!App.isPrizeCollectionEnabled()) {
            findViewById(R.id.btYouWonColect).setEnabled(false);
        }

        // Pixel distance the banner slides in from; it is read before any run starts.
        bottomOffset = (int) getResources().getDimension(R.dimen.wonBottomTitleAndButtons);
        videoView = (VideoView) findViewById(R.id.videoView);
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Scale the video to the screen height left above the bottom title.
        float availHeight = size.y - (int) getResources().getDimension(R.dimen.wonBottomTitle);
        // Worked example: with a screen height of 1412 px and wonBottomTitle of 28 px, availHeight
        // is 1384 and the ratio is 1384 / 692 = 2.0, giving a width of 1384 px and a height of
        // 1440 px.
        float ratio = availHeight / (720f - 28f);
        lp.width = (int) (ratio * (692f - 0f));
        lp.height = (int) (ratio * 720f);
        videoView.setLayoutParams(lp);
        videoView.invalidate();

        // The title and banner stay hidden until hideRunnable runs, or until a playback error
        // shows them at once.
        hideContent();

        // The video is the raw resource, addressed by an android.resource URI built from the
        // package name and the resource id.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.animation;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // The player is kept for volume control, and the first run starts here rather than
                // in onResume.
                mediaPlayer = mp;
                replayAnimation();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Clearing running lets a tap or a resume replay the video.
                running = false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                // On a playback error the content is shown straight away. Returning true marks the
                // error as handled, so VideoView shows no error dialog of its own.
                showContent();
                return true;
            }
        });
        // The rendering-start info code exists from API 17. On those versions the background is
        // cleared when the first frame renders; on older versions it is cleared at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.setBackgroundResource(R.color.transparent);
                        return false;
                    }
                    return false;
                }
            });
        } else {
            videoView.setBackgroundResource(R.color.transparent);
        }
        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.setOnTouchListener(this);
    }

    @Override
    protected void onPause() {
        // Clearing running makes the next onResume replay from the start. The pending reveal is
        // cancelled so it cannot fire while the activity is paused.
        unregisterReceiver(ringerReceiver);
        running = false;
        if (videoView != null) {
            videoView.removeCallbacks(hideRunnable);
            if (videoView.canPause()) {
                videoView.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(ringerReceiver, ringerFilter);
        if (!running) {
            replayAnimation();
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only ACTION_DOWN is consumed. It replays once the last run has ended and does nothing
        // while a run is in progress.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (!running) {
                replayAnimation();
            }
            return true;
        }
        return false;
    }

}

package com.quadera.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.view.AudioRecorderDialog;

import java.util.Timer;
import java.util.TimerTask;

public final class AudioPlayer {

    public interface AudioPlayerListener {
        void onRecordingSaved(Uri recordingUri);

        void onPlaybackReset(String path);

        void onPlaybackProgress(int position, int percent, String playbackToken);

        void onRecordingStarted();

        void onRecordingFailed();

        void onPlaybackPaused();

        void onRecordingProgress(long elapsed);
    }

    public final Context context;
    public final Handler handler;
    public MediaRecorder mediaRecorder;
    public Uri recordingUri;
    public int recordingStartTime;
    public int durationMs;
    public AudioPlayer.RecordingTimerTask timerTask;
    private final Chat chat;
    private final AudioRecorderDialog dialog;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private String playbackToken;

    private AudioPlayer(Chat chat, Handler handler, AudioRecorderDialog dialog) {
        this.chat = chat;
        this.context = chat;
        this.handler = handler;
        this.dialog = dialog;
    }

    public static AudioPlayer create(Chat chat, Handler handler, AudioRecorderDialog dialog) {
        return new AudioPlayer(chat, handler, dialog);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(int percent) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(percent * durationMs / 100);
        }
    }

    public void startPlayback(Uri uri, int percent, String token) {
        if (isPlaying()) {
            mediaPlayer.pause();
            cancelTimer();
            dialog.onPlaybackPaused();
            return;
        }
        try {
            if (mediaPlayer == null) {
                playbackToken = token;
                mediaPlayer = MediaPlayer.create(context, uri);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        stopPlayback(true);
                        dialog.onPlaybackPaused();
                    }
                });
                durationMs = mediaPlayer.getDuration();
            }
            mediaPlayer.seekTo(percent * durationMs / 100);
            mediaPlayer.start();
            dialog.onRecordingStarted();
            startTimer(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying()) {
                                int position = mediaPlayer.getCurrentPosition();
                                dialog.onPlaybackProgress(position, durationMs > 0 ? position * 100 / durationMs : 0, playbackToken);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            App.reportException(e);
            resetPlayer();
            dialog.onRecordingFailed();
        }
    }

    public void stopPlayback(boolean reset) {
        boolean hadPlayer = mediaPlayer != null;
        resetPlayer();
        if (hadPlayer && reset) {
            dialog.onPlaybackReset(recordingUri != null ? recordingUri.getPath() : null);
        }
    }

    public void resetPlayer() {
        cancelTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        cancelTimer();
        boolean saved = recordingStartTime > 0;
        try {
            if (saved) {
                mediaRecorder.stop();
                durationMs = (int) SystemClock.elapsedRealtime() - recordingStartTime;
            }
        } catch (RuntimeException e) {
            saved = false;
        }
        resetRecorder();
        if (saved) {
            dialog.onRecordingSaved(recordingUri);
        } else {
            if (recordingUri != null) {
                MediaCache.deleteFile(recordingUri.getPath());
            }
            dialog.onRecordingFailed();
        }
    }

    public void resetRecorder() {
        cancelTimer();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void startTimer(TimerTask task) {
        cancelTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 0, 100);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static final class NoMicrophoneTask implements Runnable {
        private final AudioPlayer player;

        public NoMicrophoneTask(AudioPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            Toast.makeText(player.context, R.string.chat_no_microphone, Toast.LENGTH_LONG).show();
            player.chat.hideChatDialog();
        }
    }

    public static final class RecordingErrorTask implements Runnable {
        private final AudioPlayer player;
        private final Exception exception;

        public RecordingErrorTask(AudioPlayer player, Exception exception) {
            this.player = player;
            this.exception = exception;
        }

        @Override
        public void run() {
            Logger.error("AudioPlayer", "Recording failed", exception);
            player.dialog.onRecordingFailed();
        }
    }

    public static final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        private final AudioPlayer player;

        public PlaybackCompletionListener(AudioPlayer player) {
            this.player = player;
        }

        @Override
        public void onCompletion(MediaPlayer ringPlayer) {
            ringPlayer.release();
            if (player.mediaRecorder == null) {
                return;
            }
            try {
                player.mediaRecorder.start();
                player.recordingStartTime = (int) SystemClock.elapsedRealtime();
                player.timer = new Timer();
                player.timer.scheduleAtFixedRate(player.timerTask, 0, 100);
                player.dialog.onRecordingStarted();
                player.dialog.showRecorderLayout();
            } catch (Exception e) {
                player.resetRecorder();
                player.handler.post(new RecordingErrorTask(player, e));
            }
        }
    }

    public static final class RecordingTimerTask extends TimerTask {
        private final AudioPlayer player;

        public RecordingTimerTask(AudioPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            final MediaRecorder recorder = player.mediaRecorder;
            if (recorder == null) {
                return;
            }
            final int elapsed = (int) SystemClock.elapsedRealtime() - player.recordingStartTime;
            player.handler.post(new Runnable() {
                @Override
                public void run() {
                    player.dialog.onRecordingProgress(elapsed);
                }
            });
        }
    }
}

/*
 * Runs the in-chat voice note panel: record a clip, review it with a seek bar, then send or
 * discard it. show() creates the AudioPlayer, checks for a microphone, prepares a MediaRecorder on
 * a temp MP4 file and plays a start sound. The AudioPlayer then calls back here to switch between
 * recorder and player views and update the timers. Sending goes to the listener with the recording
 * URI, either through the send button or an upward fling near the bottom of the window. The
 * recorder field is set only in show(), so clicks, callbacks and cancel need show() to have run
 * first.
 */
package com.quadera.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.model.ChatDialog;
import com.quadera.android.util.AudioPlayer;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.ViewUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecorderDialog extends ChatDialog implements View.OnClickListener, 
	SeekBar.OnSeekBarChangeListener, AudioPlayer.AudioPlayerListener {

    /**
     * Receives the recorded file URI when the user sends.
     */
    public interface AudioRecorderDialogListener {
		void onRecordingSent(Uri recording);
	}

	private final AudioRecorderDialogListener listener;
	private final Chat chat;
	private LinearLayout layoutRoot;
	private ImageButton toggleButton;
	private TextView elapsedText;
	private ImageView recordIcon;
	private SeekBar seekBar;
	/**
	 * True while the seek bar follows playback; false while the user drags the thumb, so playback
	 * updates do not fight the finger.
	 */
	private boolean seekTracking = true;
	private TextView startTimeText;
	private TextView endTimeText;
	private View recorderLayout;
	private View playerLayout;
	private Handler handler;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * The AudioPlayer that both records and plays; it is replaced by a new instance on every
	 * show().
	 */
	private AudioPlayer recorder;
	private Uri recordingUri;
	private final GestureDetectorCompat gestureDetector;

    /*
     * Constructor
	 ****************************************************************************************************/

	public AudioRecorderDialog(Chat chat, Handler handler, AudioRecorderDialogListener listener,
							   DialogInterface.OnDismissListener dismissListener) {
		this.chat = chat;
		this.listener = listener;
		this.dismissListener = dismissListener;
		this.handler = handler;
		// Fed by onTouchEvent from the chat screen and used to detect the send fling.
		gestureDetector = new GestureDetectorCompat(chat, new FlingListener());
		
		// Every view is looked up in the chat activity's own layout, so that activity must contain
		// all these ids.
		layoutRoot = (LinearLayout) chat.findViewById(R.id.chatAudioLayout);

		toggleButton = (ImageButton) chat.findViewById(R.id.chatBtnRecToggle);
		toggleButton.setOnClickListener(this);
		
		elapsedText = (TextView) chat.findViewById(R.id.txtRecordingProgress);
				
		chat.findViewById(R.id.chatBtnRecCancel).setOnClickListener(this);
		chat.findViewById(R.id.chatBtnRecSend).setOnClickListener(this);
		
		recordIcon = (ImageView) chat.findViewById(R.id.chatBtnRec);
		seekBar = (SeekBar) chat.findViewById(R.id.seekBarAudio);
		seekBar.setOnSeekBarChangeListener(this);
		// The seek bar works in percent, 0 to 100, not milliseconds.
		seekBar.setMax(100);
		
		startTimeText = (TextView) chat.findViewById(R.id.txtStartTime);
		endTimeText = (TextView) chat.findViewById(R.id.txtEndTime);
		
		recorderLayout = chat.findViewById(R.id.viewRecorder);
		playerLayout = chat.findViewById(R.id.viewPlayer);
	}

    /*
     * AudioPlayerListener
	 ****************************************************************************************************/

	public final void onRecordingSaved(Uri recordingUri) {
		// Switches the panel from recording mode to playback mode and resets the player position
		// to the start.
		toggleButton.setImageResource(R.drawable.ic_other_playaudiorecording_normal);
		startTimeText.setText("00:00");
		endTimeText.setText(DateFormat.format("mm:ss", recorder.durationMs));
		recorderLayout.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);
		recorder.resetRecorder();
		recorder.resetPlayer();
		if (recordingUri != null) {
			// Opens the saved file in a temporary MediaPlayer only to read its real duration, then
			// releases it.
			MediaPlayer player = MediaPlayer.create(recorder.context, recordingUri);
			if (player != null) {
				recorder.durationMs = player.getDuration();
				player.release();
			}
		}
		// The URI is stored on both the recorder and this dialog; sendRecording reads the
		// recorder's copy, playback the dialog's.
		recorder.recordingUri = recordingUri;
		this.recordingUri = recordingUri;
	}

	public final void onPlaybackReset(String path) {
		startTimeText.setText("00:00");
		seekBar.setProgress(0);
	}

	public final void onPlaybackProgress(int position, int percent, String playbackToken) {
		// Ignored while the user drags, so the thumb stays under the finger.
		if (seekTracking) {
			seekBar.setProgress(percent);
			startTimeText.setText(DateFormat.format("mm:ss", position));
		}
	}

	public final void onRecordingStarted() {
		toggleButton.setImageResource(R.drawable.ic_other_stopaudiorecord_normal);
		endTimeText.setText(DateFormat.format("mm:ss", recorder.durationMs));
	}

	public final void onRecordingFailed() {
		Toast.makeText(chat, R.string.recording_failed, Toast.LENGTH_LONG).show();
		// A failed recording closes the whole panel after the toast.
		chat.hideChatDialog();
	}

	public final void onPlaybackPaused() {
		toggleButton.setImageResource(R.drawable.ic_other_playaudiorecording_normal);
	}

	public final void onRecordingProgress(long elapsed) {
		elapsedText.setText(DateFormat.format("mm:ss", elapsed).toString());
	}

    /*
     * OnSeekBarChangeListener
     ****************************************************************************************************/

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Seeks only for drag changes during playback; progress set by playback callbacks leaves
		// seekTracking true and so never seeks back.
		if (recorder.isPlaying() && !seekTracking) {
			recorder.seekTo(progress);
		}

		// Maps percent to time, for example progress 50 with an 80000 ms clip gives 40000 ms,
		// shown as "00:40".
		float progressPercent = progress / 100.0f;
		startTimeText.setText(DateFormat.format("mm:ss", (long) (progressPercent * recorder.durationMs)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		seekTracking = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		seekTracking = true;
	}

    /*
     * OnClickListener
     ****************************************************************************************************/

	public void onClick(View v) {
		if (v.getId() == R.id.chatBtnRecToggle) {

			// A live MediaRecorder means recording is in progress, so the toggle stops it;
			// otherwise it plays the saved clip from the seek bar's percent.
			if (recorder.mediaRecorder != null) {
				recorder.stopRecording();
			} else {
				recorder.startPlayback(recordingUri, seekBar.getProgress(), null);
			}
		} else if (v.getId() == R.id.chatBtnRecCancel) {
			discardRecording();
			chat.hideChatDialog();
		} else if (v.getId() == R.id.chatBtnRecSend) {
            sendRecording();
		}
	}

    /*
     * Private methods
	 ****************************************************************************************************/
	 
	private void discardRecording() {
		// Stops both recording and playback before deleting the file, so neither writes to or
		// reads from it after deletion.
		recorder.stopRecording();
		recorder.stopPlayback(false);
		if (recordingUri != null) {
			MediaCache.deleteFile(recordingUri.getPath());
		}
	}

    private void sendRecording() {
        recorder.stopRecording();
        // Stops any recording first so the file is finished, then hands the URI to the listener
        // and closes the panel.
        recorder.stopPlayback(true);
        listener.onRecordingSent(recorder.recordingUri);
        chat.hideChatDialog();
    }

    final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        final int pagingTouchSlop;

        final int minFlingVelocity;

        final int touchSlop;

        public FlingListener() {
            ViewConfiguration vc = ViewConfiguration.get(chat);
            pagingTouchSlop = vc.getScaledPagingTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            // The horizontal tolerance is four times the standard touch slop, so a slightly
            // diagonal swipe still counts.
            touchSlop = vc.getScaledTouchSlop() * 4;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling with more sideways drift than touchSlop is ignored.
            if (Math.abs(e1.getX() - e2.getX()) > touchSlop) {
                return false;
            }
            // Threshold 96 dp above the bottom of the window; only flings that start below this
            // line are considered.
            int screenHeight = chat.getWindow().getAttributes().y + chat.getWindow().getAttributes().height - ViewUtils.dpToPx(96.0f);
            if (e1.getY() < screenHeight) {
                return false;
            }
            // Requires an upward movement longer than the paging slop and a vertical speed above
            // the system minimum fling velocity; only then is the recording sent.
            if ((e1.getY() - e2.getY()) > pagingTouchSlop && Math.abs(velocityY) > minFlingVelocity) {
                sendRecording();
                return true;
            }
            return false;
        }

    }

    /*
     * ChatDialog
	 ****************************************************************************************************/

	public void onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
	}

	public void show(int height) {
		// A fresh AudioPlayer is made each time so no recording state from an earlier show carries
		// over.
		recorder = AudioPlayer.create(chat, handler, this);

		ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams();
		// Panel height is the keyboard title bar plus the height the caller passes in.
		layoutParams.height = chat.getResources().getDimensionPixelSize(R.dimen.keyboard_title_height) + height;
		layoutRoot.setLayoutParams(layoutParams);

		recordIcon.setBackgroundResource(R.drawable.recording_animation);
		toggleButton.setImageResource(R.drawable.ic_other_stopaudiorecord_normal);
		startTimeText.setText("00:00");
		elapsedText.setText(null);
		endTimeText.setText(null);
		// INVISIBLE rather than GONE keeps the recorder controls' space reserved until
		// showRecorderLayout makes them visible.
		recorderLayout.setVisibility(View.INVISIBLE);
		playerLayout.setVisibility(View.GONE);
		seekBar.setProgress(0);
		layoutRoot.setVisibility(View.VISIBLE);

		AudioPlayer player = recorder;
        try {
            // check for microphone hardware
            Context cntx = player.context;
            boolean deviceHasMicrophone = false;
            // Scans every system feature for the microphone; without one, a no-microphone task is
            // posted and nothing is prepared.
            FeatureInfo[] deviceFeatures = player.context.getPackageManager().getSystemAvailableFeatures();
            int count = deviceFeatures.length;
            for (int j = 0; j < count; j++) {
                FeatureInfo f = deviceFeatures[j];
                if (f.name != null && f.name.equals(PackageManager.FEATURE_MICROPHONE)) {
                    deviceHasMicrophone = true;
                    break;
                }
            }
            if (!deviceHasMicrophone) {
                player.handler.post(new AudioPlayer.NoMicrophoneTask(player));
            } else {
                // reset playback
                if (player.isPlaying()) {
                    player.stopPlayback(true);
                }
                player.resetRecorder();

                // get new recording URI
                try {
                    // Each recording gets a new temp file in the app's external music directory,
                    // named with the "audio" prefix and ".mp4" suffix.
                    File file = File.createTempFile("audio", ".mp4", cntx.getExternalFilesDir(Environment.DIRECTORY_MUSIC));
                    player.recordingUri = Uri.fromFile(file);
                } catch (IOException ex) {
                    App.reportException(ex);
                }

                // prepare recording
                player.recordingStartTime = 0;
                player.mediaRecorder = new MediaRecorder();
                // The setters follow the order MediaRecorder requires: source, then output format,
                // then encoder and output file, then prepare.
                player.mediaRecorder.reset();
                player.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                player.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                player.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // If the temp file could not be created, recordingUri may still be null here and
                // this call throws; the outer catch then reports it.
                player.mediaRecorder.setOutputFile(player.recordingUri.getPath());
                player.mediaRecorder.prepare();

                // create recording timer task
                player.timerTask = new AudioPlayer.RecordingTimerTask(player);

                // play recording start sound
                MediaPlayer ringPlayer = MediaPlayer.create(cntx, R.raw.voice_recording);
                // The recorder is prepared, but it is only the completion listener of the start
                // sound that is handed the player, not a start call made here.
                ringPlayer.setOnCompletionListener(new AudioPlayer.PlaybackCompletionListener(player));
                ringPlayer.start();
            }

        } catch (Exception ex) {
            // Any failure while preparing releases the recorder and posts an error task to the
            // handler, which reports it through the recording-failed path.
            player.resetRecorder();
            App.reportException(ex);
            player.handler.post(new AudioPlayer.RecordingErrorTask(player, ex));
        }
        ((AnimationDrawable) recordIcon.getBackground()).start();
	}

	public void cancel() {
		discardRecording();
	}

	public void hide() {
		layoutRoot.setVisibility(View.GONE);
		// Notifies the owner with a null dialog argument, since this panel is not a real Dialog.
		dismissListener.onDismiss(null);
	}

	public ChatDialog.Type getType() {
		return ChatDialog.Type.AUDIO;
	}

	@Override
	public View getLayoutRoot() {
		return layoutRoot;
	}

	public void onBackPressed() {
		discardRecording();
	}

	@Override
	public final void showRecorderLayout() {
		recorderLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * Records a video with the legacy Camera API and MediaRecorder into the file path of the Uri given
 * in the "output" intent extra, with an optional time limit from the duration-limit extra. Camera
 * work runs in a BackgroundTask through prepareCamera: first with previewOnly true to open the
 * camera and size the preview, then with previewOnly false when the record button is pressed to
 * build the recorder. The CameraConfig it returns comes back through the app event bus to
 * onEventMainThread(CameraConfig), which starts the preview or the recording. Two more bus events,
 * ShowStopButtonHolder and TimerTickHolder, enable the stop button and drive the countdown. The
 * activity finishes with RESULT_OK after a clean stop, 777 on failure and 778 on back without
 * recording.
 */
package com.quadera.android.activity;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.holder.CameraConfig;
import com.quadera.android.holder.ShowStopButtonHolder;
import com.quadera.android.holder.TimerTickHolder;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.VideoFocusView;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

public class MovieRecorder extends BaseTitleActivity implements Camera.AutoFocusCallback, TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener {
   /**
    * User's camera choice; findCameraId picks a camera by it and onSaveInstanceState keeps it
    * under cameraFrontKey.
    */
   private boolean frontFacing;
   /**
    * Recorder settings applied in prepareCamera; 1000000 bits per second is 1 Mbit/s of video and
    * 96000 is 96 kbit/s of audio.
    */
   private static int videoFrameRate = 15;
   private static int videoBitRate = 1000000;
   private static int audioBitRate = 96000;
   private static int audioChannels = 1;
   private static int audioSampleRate = 44100;
   /**
    * Upper bounds for the recorded video size, not the preview size: prepareCamera only considers
    * video sizes of at most 720x480.
    */
   private static int maxPreviewWidth = 720;
   private static int maxPreviewHeight = 480;
   private boolean autoFocusSupported;
   private Camera camera;
   /**
    * Scale and centring offset of the letterboxed preview, set by updatePreviewTransform and read
    * by onTouch to map touches into the visible image.
    */
   private float previewScaleX;
   private float previewScaleY;
   private float previewOffsetX;
   private float previewOffsetY;
   private TextureView previewView;
   private VideoFocusView focusView;
   private Uri outputUri;
   private Integer cameraId;
   /**
    * True when the display rotation is 0 or 180 degrees; this decides which view axis the
    * preview's long side lies along.
    */
   private boolean naturalRotation;
   private ImageButton recordButton;
   /**
    * Set while a preview-only BackgroundTask is pending, so openCameraInBackground does not start
    * a second one; cleared in onEventMainThread(CameraConfig).
    */
   private boolean cameraOpening;
   /**
    * Set as soon as recording is requested, before the recorder is even prepared, so lifecycle
    * callbacks stop rather than reopen the camera.
    */
   private boolean recording;
   private MediaRecorder mediaRecorder;
   private static String cameraFrontKey = "camera_front_key";
   private View cameraFacingLayout;
   private ImageButton cameraFacingButton;
   private TextView timeLeftText;
   private Handler stopHandler;
   private Runnable stopRunnable;
   /**
    * Deadline on the SystemClock.elapsedRealtime clock; the countdown compares against it rather
    * than counting ticks, so late ticks don't drift.
    */
   private long stopTimeMillis;
   private static long stopDelayMillis = 2000L;
   private Handler timerHandler;
   private Runnable timerRunnable;
   /**
    * Zero means no limit, in which case no timer is created and timeLeftText stays hidden.
    */
   private int durationLimitSeconds;
   private LinearLayout cameraButtonsLayout;
   private Handler focusHandler;
   private Runnable focusResetRunnable;
   private Comparator<Camera.Size> sizeComparator;
   /**
    * Blocks new tap-to-focus requests until onAutoFocus reports the current one finished.
    */
   private boolean focusInProgress;

   public MovieRecorder() {
      super();
      this.cameraOpening = false;
      this.recording = false;
      this.previewScaleX = 1.0F;
      this.previewScaleY = 1.0F;
      this.previewOffsetX = 0.0F;
      this.previewOffsetY = 0.0F;
      this.naturalRotation = false;
      // Orders sizes from largest to smallest, by width first and then by height.
      this.sizeComparator = new Comparator() {
         @Override
         public final int compare(Object first, Object second) {
            Camera.Size firstSize = (Camera.Size)first;
            Camera.Size secondSize = (Camera.Size)second;
            int result;
            // Example: 640x480 against 640x360 has equal widths, 480 is not below 360, so it falls
            // through to -1 and 640x480 sorts first.
            if(firstSize.width == secondSize.width) {
               if(firstSize.height != secondSize.height) {
                  if(firstSize.height < secondSize.height) {
                     result = 1;
                     return result;
                  }
               } else {
                  result = 0;
                  return result;
               }
            } else if(firstSize.width < secondSize.width) {
               result = 1;
               return result;
            }

            result = -1;
            return result;
         }
      };
      this.focusInProgress = false;
   }

   /**
    * Converts a focus coordinate into the left or top edge of an area of the given size by
    * subtracting that size, floored at -1000, the lowest camera focus coordinate. Example: value
    * 100, size 200 gives -100; value -950 gives -1150, clamped to -1000.
    */
   private static int clampFocusDelta(int value, int size) {
      int delta;
      if(value - size < -1000) {
         delta = -1000;
      } else {
         delta = value - size;
      }

      return Float.valueOf((float)delta).intValue();
   }

   /**
    * Fills info for the given camera as an out-parameter and returns the current display rotation
    * in degrees; ROTATION_0 and any unknown value give 0.
    */
   private int getDisplayDegrees(int cameraIndex, Camera.CameraInfo info) {
      int degrees = 0;
      Camera.getCameraInfo(cameraIndex, info);
      switch(this.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
         degrees = 90;
         break;
      case Surface.ROTATION_180:
         degrees = 180;
         break;
      case Surface.ROTATION_270:
         degrees = 270;
         break;
      default:
         break;
      }

      return degrees;
   }

   /**
    * With a facing value, returns the first camera of that facing or null. With null, returns the
    * first camera matching frontFacing; if none matches, returns the last camera index, so a
    * device with only a front camera still yields one, and null comes only from a device with no
    * cameras.
    */
   private Integer findCameraId(Integer facing) {
      int cameraCount = Camera.getNumberOfCameras();
      Camera.CameraInfo info = new Camera.CameraInfo();
      Integer lastCameraId = null;

      for(int i = 0; i < cameraCount; i++) {
         Camera.getCameraInfo(i, info);
         if(facing != null) {
            if(info.facing == facing.intValue()) {
               return i;
            }
         } else {
            lastCameraId = i;
            if(!this.frontFacing && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK || this.frontFacing && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
               return i;
            }
         }
      }

      return lastCameraId;
   }

   /**
    * Letterboxes the preview inside the TextureView so it keeps the camera's aspect ratio, and
    * moves the buttons and timer with the bars. Example: a 1080x1920 view has viewRatio 1.78; a
    * 640x480 preview has sizeRatio 1.33, so in natural rotation the second branch gives
    * scaledHeight 1440, previewScaleY 0.75 and previewOffsetY 240. When the ratios are exactly
    * equal no branch runs and the previous scale and offset values stay in place.
    */
   private void updatePreviewTransform(Camera.Size previewSize) {
      if(previewSize != null) {
         int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
         int viewWidth = this.previewView.getWidth();
         int viewHeight = this.previewView.getHeight();
         double viewRatio;
         // Long side over short side, so the ratio is at least 1 whatever the view's orientation
         // and comparable with camera sizes, which are reported landscape.
         if(viewWidth > viewHeight) {
            viewRatio = (double)viewWidth / (double)viewHeight;
         } else {
            viewRatio = (double)viewHeight / (double)viewWidth;
         }

         double sizeRatio = (double)previewSize.width / (double)previewSize.height;
         this.naturalRotation = false;
         // Only 0 and 180 set naturalRotation; 90, 270 and any other value leave it false.
         if(rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
               this.naturalRotation = false;
            }
         } else {
            this.naturalRotation = true;
         }

         // In natural rotation the preview's width lies along the view's height, so the view
         // height is divided by sizeRatio to get the shown width; rotated, it is multiplied
         // instead.
         if(this.naturalRotation && sizeRatio > viewRatio) {
            int scaledWidth = (int)((double)viewHeight / sizeRatio);
            this.previewScaleX = (float)scaledWidth / (float)viewWidth;
            this.previewOffsetX = (float)(viewWidth - scaledWidth) / 2.0F;
            this.previewOffsetY = 0.0F;
            this.previewScaleY = 1.0F;
         } else if(this.naturalRotation && sizeRatio < viewRatio) {
            int scaledHeight = (int)((double)viewWidth * sizeRatio);
            this.previewScaleY = (float)scaledHeight / (float)viewHeight;
            this.previewOffsetY = (float)(viewHeight - scaledHeight) / 2.0F;
            this.previewOffsetX = 0.0F;
            this.previewScaleX = 1.0F;
         } else if(!this.naturalRotation && sizeRatio < viewRatio) {
            int scaledWidth = (int)((double)viewHeight * sizeRatio);
            this.previewScaleX = (float)scaledWidth / (float)viewWidth;
            this.previewOffsetX = (float)(viewWidth - scaledWidth) / 2.0F;
            this.previewOffsetY = 0.0F;
            this.previewScaleY = 1.0F;
         } else if(!this.naturalRotation && sizeRatio > viewRatio) {
            int scaledHeight = (int)((double)viewWidth / sizeRatio);
            this.previewScaleY = (float)scaledHeight / (float)viewHeight;
            this.previewOffsetY = (float)(viewHeight - scaledHeight) / 2.0F;
            this.previewOffsetX = 0.0F;
            this.previewScaleX = 1.0F;
         }

         // The scale shrinks the image about the view's top-left corner, and the translate then
         // centres it by half the unused space.
         Matrix matrix = new Matrix();
         matrix.setScale(this.previewScaleX, this.previewScaleY);
         matrix.postTranslate(this.previewOffsetX, this.previewOffsetY);
         this.previewView.setTransform(matrix);
         // The buttons layout moves by the negative offset and the timer by the positive one,
         // along the axis that was letterboxed; the other axis is reset to zero.
         if(this.naturalRotation) {
            this.cameraButtonsLayout.setTranslationX(0.0F);
            this.timeLeftText.setTranslationX(0.0F);
            this.cameraButtonsLayout.setTranslationY(-this.previewOffsetY);
            this.timeLeftText.setTranslationY(this.previewOffsetY);
         } else {
            this.cameraButtonsLayout.setTranslationX(-this.previewOffsetX);
            this.timeLeftText.setTranslationX(this.previewOffsetX);
            this.cameraButtonsLayout.setTranslationY(0.0F);
            this.timeLeftText.setTranslationY(0.0F);
         }
      }
   }

   private void updateFlipButton(boolean enabled) {
      if(this.frontFacing) {
         ViewUtils.setButtonState(this, enabled, this.cameraFacingButton, R.drawable.ic_flip_to_front_white_24dp);
      } else {
         ViewUtils.setButtonState(this, enabled, this.cameraFacingButton, R.drawable.ic_flip_to_back_white_24dp);
      }
   }

   /**
    * Clamps value into 0..max; a value above max returns max even if max is negative. Example: -30
    * with max 880 gives 0, 900 gives 880.
    */
   private static int clampToBounds(int value, int max) {
      if(value <= max) {
         if(value < 0) {
            max = 0;
         } else {
            max = value;
         }
      }

      return max;
   }

   /**
    * Runs on a BackgroundTask thread. Opens the camera if needed, picks video and preview sizes,
    * sets focus mode and display orientation, binds the preview texture and, when previewOnly is
    * false, builds and prepares the MediaRecorder. The returned CameraConfig carries success, the
    * previewOnly flag and the chosen preview size; every failure returns success false with a null
    * size.
    */
   private CameraConfig prepareCamera(boolean previewOnly) {
      // An existing camera is reused, which is how the recording pass works on the camera that the
      // preview pass opened.
      if(this.camera == null) {
         this.cameraId = this.findCameraId(null);
         if(this.cameraId == null) {
            return new CameraConfig(false, previewOnly, null);
         }

         try {
            this.camera = Camera.open(this.cameraId.intValue());
         } catch (RuntimeException e) {
            e.printStackTrace();
            return new CameraConfig(false, previewOnly, null);
         }
      }

      Camera.Parameters parameters = this.camera.getParameters();
      // Both lists are sorted largest first, so the first acceptable entry in each loop is the
      // largest acceptable size.
      List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
      List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
      Camera.Size videoSize = null;
      Camera.Size previewSize = null;
      if(videoSizes != null) {
         Collections.sort(videoSizes, this.sizeComparator);
      }

      if(previewSizes != null) {
         Collections.sort(previewSizes, this.sizeComparator);
      }

      // Without a separate video size list, the preview sizes serve as video sizes.
      if(videoSizes == null && previewSizes != null) {
         videoSizes = previewSizes;
      }

      if(videoSizes != null && previewSizes != null) {
         // Largest video size within the limits that has a preview size of the same aspect ratio fitting the view.
         Camera.Size fallbackVideoSize = null;
         // Video sizes above 720x480 are skipped. The first candidate within the limits that has a
         // preview size fitting the view with aspect ratio within 0.1 wins, for example 720x480
         // (1.5) with a 720x480 preview inside a 1080x1920 view.
         for(Camera.Size candidate : videoSizes) {
            if(candidate.width <= maxPreviewWidth && candidate.height <= maxPreviewHeight) {
               double videoRatio = (double)candidate.width / (double)candidate.height;
               for(Camera.Size preview : previewSizes) {
                  double previewRatio = (double)preview.width / (double)preview.height;
                  if(preview.width <= this.previewView.getWidth() && preview.height <= this.previewView.getHeight() && Math.abs(previewRatio - videoRatio) <= 0.1D) {
                     videoSize = candidate;
                     previewSize = preview;
                     break;
                  }
               }

               if(videoSize != null) {
                  break;
               }

               if(fallbackVideoSize == null) {
                  fallbackVideoSize = candidate;
               }
            }
         }

         // When no in-limit video size exists, neither size is chosen: no preview size is set and
         // the recorder keeps its default video size.
         if(videoSize == null && fallbackVideoSize != null) {
            // Otherwise take the preview size closest in height to the first fitting video size, preferring its aspect ratio.
            double fallbackRatio = (double)fallbackVideoSize.width / (double)fallbackVideoSize.height;
            int fallbackHeight = fallbackVideoSize.height;
            if(previewSizes == null) {
               previewSize = null;
            } else {
               previewSize = null;
               double smallestDifference = Double.MAX_VALUE;
               for(Camera.Size preview : previewSizes) {
                  if(!(Math.abs((double)preview.width / (double)preview.height - fallbackRatio) > 0.1D)) {
                     if(Math.abs(preview.height - fallbackHeight) < smallestDifference) {
                        smallestDifference = Math.abs(preview.height - fallbackHeight);
                        previewSize = preview;
                     }
                  }
               }

               // When no preview size is within 0.1 of the ratio, the ratio is ignored and only
               // the height difference counts.
               if(previewSize == null) {
                  double smallestHeightDifference = Double.MAX_VALUE;
                  for(Camera.Size preview : previewSizes) {
                     if(Math.abs(preview.height - fallbackHeight) < smallestHeightDifference) {
                        smallestHeightDifference = Math.abs(preview.height - fallbackHeight);
                        previewSize = preview;
                     }
                  }
               }
            }
         }
      }

      if(previewSize != null) {
         parameters.setPreviewSize(previewSize.width, previewSize.height);
      }

      // Tap-to-focus needs the autofocus feature, an "auto" focus mode and at least one focus
      // area; continuous-video mode is preferred as the starting mode.
      this.autoFocusSupported = false;
      if(this.getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
         List<String> focusModes = parameters.getSupportedFocusModes();
         if(focusModes.contains("auto")) {
            this.autoFocusSupported = true;
         }

         if(focusModes.contains("continuous-video")) {
            parameters.setFocusMode("continuous-video");
         } else if(this.autoFocusSupported) {
            parameters.setFocusMode("auto");
         }
      }

      if(parameters.getMaxNumFocusAreas() == 0) {
         this.autoFocusSupported = false;
      }

      // The recording hint is set in both passes, so the preview is configured for video from the
      // start.
      parameters.setRecordingHint(true);
      this.camera.setParameters(parameters);
      Camera.CameraInfo displayInfo = new Camera.CameraInfo();
      // Display orientation follows the standard Camera formula; front cameras are mirrored, so
      // their angle is subtracted from 360. Example: back camera at 90 with display rotation 0
      // gives 90; front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90.
      int displayDegrees = this.getDisplayDegrees(this.cameraId, displayInfo);
      this.camera.setDisplayOrientation(displayInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (displayDegrees + displayInfo.orientation) % 360) % 360
              : (displayInfo.orientation - displayDegrees + 360) % 360);

      // Without a surface to draw into there is no preview, so a failure here ends the pass as
      // unsuccessful.
      try {
         this.camera.setPreviewTexture(this.previewView.getSurfaceTexture());
      } catch (IOException e) {
         e.printStackTrace();
         return new CameraConfig(false, previewOnly, null);
      }

      // The preview pass stops here; startPreview is called later on the main thread by the
      // CameraConfig handler.
      if(previewOnly) {
         return new CameraConfig(true, previewOnly, previewSize);
      } else {
         this.mediaRecorder = new MediaRecorder();
         // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
         // releaseMediaRecorder locks it again.
         this.camera.unlock();
         this.mediaRecorder.setCamera(this.camera);
         this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
         this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
         // MediaRecorder needs its sources set before the output format, and the format before the
         // video size, rates and encoders; the order of these calls matters.
         this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
         if(videoSize != null) {
            this.mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
         }

         this.mediaRecorder.setVideoFrameRate(videoFrameRate);
         this.mediaRecorder.setVideoEncodingBitRate(videoBitRate);
         this.mediaRecorder.setAudioEncodingBitRate(audioBitRate);
         this.mediaRecorder.setAudioChannels(audioChannels);
         this.mediaRecorder.setAudioSamplingRate(audioSampleRate);
         this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
         this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
         this.mediaRecorder.setOutputFile((new File(this.outputUri.getPath())).getAbsolutePath());
         Camera.CameraInfo recorderInfo = new Camera.CameraInfo();
         // The orientation hint only tags the file with a rotation for players. Example: back
         // camera at 90 with display rotation 90 gives (90 - 90 + 360) % 360 = 0.
         int recorderDegrees = this.getDisplayDegrees(this.cameraId, recorderInfo);
         Integer orientationHint;
         if(recorderInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientationHint = Integer.valueOf((recorderDegrees + recorderInfo.orientation) % 360);
         } else {
            orientationHint = Integer.valueOf((recorderInfo.orientation - recorderDegrees + 360) % 360);
         }

         this.mediaRecorder.setOrientationHint(orientationHint.intValue());

         // On either prepare failure the recorder is released at once, which also relocks the
         // camera for further preview use.
         try {
            this.mediaRecorder.prepare();
         } catch (IllegalStateException e) {
            e.printStackTrace();
            this.releaseMediaRecorder();
            return new CameraConfig(false, previewOnly, null);
         } catch (IOException e) {
            e.printStackTrace();
            this.releaseMediaRecorder();
            return new CameraConfig(false, previewOnly, null);
         }

         return new CameraConfig(true, previewOnly, previewSize);
      }
   }

   /**
    * Resets and releases the recorder and locks the camera again. It assumes the camera is still
    * open, so callers release the recorder before the camera.
    */
   private void releaseMediaRecorder() {
      if(this.mediaRecorder != null) {
         this.mediaRecorder.reset();
         this.mediaRecorder.release();
         this.mediaRecorder = null;
         this.camera.lock();
      }

   }

   /**
    * Releasing sets camera to null, which lets openCameraInBackground and prepareCamera open a
    * fresh one.
    */
   private void releaseCamera() {
      if(this.camera != null) {
         this.camera.release();
         this.camera = null;
      }

   }

   /**
    * Stops and tears down the recording, cancels the stop-button and timer callbacks, sets the
    * result code and finishes the activity; it is used for user stop, time limit, back, pause,
    * resume and focus errors.
    */
   private void stopRecording() {
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      boolean success = true;
      if(this.mediaRecorder != null) {
         try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; this
            // is reported and the result becomes 777 instead of RESULT_OK.
            this.mediaRecorder.stop();
         } catch (RuntimeException e) {
            App.reportException(e);
            success = false;
         }
      }

      this.recording = false;
      this.releaseMediaRecorder();
      this.releaseCamera();
      this.focusHandler.removeCallbacks(null);
      if(this.stopHandler != null && this.stopRunnable != null) {
         this.stopHandler.removeCallbacks(this.stopRunnable);
      }

      if(this.timerHandler != null && this.timerRunnable != null) {
         this.timerHandler.removeCallbacks(this.timerRunnable);
      }

      if(success) {
         this.setResult(RESULT_OK);
      } else {
         this.setResult(777);
      }

      this.finish();
   }

   /**
    * Starts the preview-only pass unless one is pending or a camera is already open; callers that
    * want a new camera release the old one first.
    */
   private void openCameraInBackground() {
      if(!this.cameraOpening && this.camera == null) {
         this.cameraOpening = true;
         (new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException,
                    SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException,
                    XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
               return MovieRecorder.this.prepareCamera(true);
            }
         }).start();
      }

   }

   /**
    * Called by the camera when a tap-to-focus finishes, whether or not it succeeded; clears the
    * pending flag and hides the indicator with an empty rect.
    */
   @Override
   public void onAutoFocus(boolean success, Camera camera) {
      this.focusInProgress = false;
      this.focusView.setFocusState(false, false, false, new Rect(0, 0, 0, 0), 0L);
      this.focusView.invalidate();
   }

   /**
    * While recording, stopRecording sets the result and finishes; otherwise 778 marks a cancel.
    * The superclass still handles back in both cases.
    */
   @Override
   public void onBackPressed() {
      if(this.recording) {
         this.stopRecording();
      } else {
         this.setResult(778);
      }

      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.cameraFacingBtn:
         // The flip button stays disabled until the new preview arrives; releasing the camera is
         // required, since openCameraInBackground does nothing while one is open.
         this.frontFacing = !this.frontFacing;
         this.updateFlipButton(false);
         this.releaseCamera();
         this.openCameraInBackground();
         break;
      case R.id.recordMovieBtn:
         if(this.recording) {
            this.stopRecording();
            break;
         }

         // Orientation is locked first, because prepareCamera reads the display rotation for the
         // orientation hint and the transform must not change mid-recording.
         this.recording = true;
         ViewUtils.lockOrientation(this);
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         (new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException,
                    SmackException.NoResponseException, XMPPException.XMPPErrorException,
                    InvalidObjectException, XmppStringprepException, InterruptedException, SmackException,
                    IOException, XMPPException {
               return MovieRecorder.this.prepareCamera(false);
            }
         }).start();
         break;
      default:
         break;
      }

   }

   /**
    * Reads the output Uri and duration limit from the intent, wires listeners and keeps the record
    * button disabled until a preview is ready. A missing Uri calls finish but the rest of setup
    * still runs.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_movie_recorder);
      this.previewView = (TextureView) findViewById(R.id.previewView);
      this.focusView = (VideoFocusView) findViewById(R.id.focusView);
      this.recordButton = (ImageButton) findViewById(R.id.recordMovieBtn);
      this.cameraFacingButton = (ImageButton) findViewById(R.id.cameraFacingBtn);
      this.timeLeftText = (TextView) findViewById(R.id.recordTimeLeftText);
      this.cameraFacingLayout = this.findViewById(R.id.cameraFacingLayout);
      this.cameraButtonsLayout = (LinearLayout) findViewById(R.id.cameraButtonsLayout);
      this.outputUri = (Uri) this.getIntent().getParcelableExtra("output");
      // This key is the standard MediaStore duration-limit extra, in seconds; 0 means no limit.
      this.durationLimitSeconds = this.getIntent().getIntExtra("android.intent.extra.durationLimit", 0);
      if(this.outputUri == null) {
         this.finish();
      }

      ViewUtils.setButtonState(this, false, this.recordButton, R.drawable.ic_videocam_white_48dp);
      this.previewView.setSurfaceTextureListener(this);
      this.previewView.setOnTouchListener(this);
      this.recordButton.setOnClickListener(this);
      this.cameraFacingButton.setOnClickListener(this);
      if(savedInstanceState != null) {
         this.frontFacing = savedInstanceState.getBoolean(cameraFrontKey, false);
      }

      // The flip control is shown only on devices with a front camera.
      if(this.findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != null) {
         this.cameraFacingLayout.setVisibility(View.VISIBLE);
         this.updateFlipButton(false);
      }

      this.focusHandler = new Handler();
   }

   /**
    * Posted stopDelayMillis (2 s) after recording starts; until then the record button stays
    * disabled, so it cannot stop a recording sooner.
    */
   public void onEventMainThread(ShowStopButtonHolder event) {
      ViewUtils.setButtonState(this, true, this.recordButton, R.drawable.ic_stop_white_48dp);
   }

   /**
    * Handles the result of either prepareCamera pass on the main thread. The sticky event is
    * removed at once so a later subscription does not replay an old result.
    */
   public void onEventMainThread(CameraConfig config) {
      App.getEventBus().removeStickyEvent(config);
      // The preview pass clears cameraOpening in both outcomes, so a later open can run even after
      // a failure.
      if(config.previewOnly) {
         this.cameraOpening = false;
         if(config.success) {
            this.updatePreviewTransform(config.previewSize);
            ViewUtils.setButtonState(this, true, this.recordButton, R.drawable.ic_videocam_white_48dp);
            this.updateFlipButton(true);
            this.camera.startPreview();
         } else {
            this.setResult(777);
            this.finish();
         }
      } else if(config.success) {
         this.updatePreviewTransform(config.previewSize);
         this.cameraFacingLayout.setVisibility(View.GONE);
         ViewUtils.setButtonState(this, false, this.recordButton, R.drawable.ic_stop_white_48dp);
         this.stopHandler = new Handler();
         this.stopRunnable = new Runnable() {
            @Override
            public final void run() {
               MovieRecorder.this.stopHandler.post(new Runnable() {
                  @Override
                  public final void run() {
                     App.getEventBus().post(new ShowStopButtonHolder());
                  }
               });
            }
         };
         this.stopHandler.postDelayed(this.stopRunnable, stopDelayMillis);
         // Example: a 30 s limit puts the deadline at now + 30000 ms; running timerRunnable at
         // once posts the first tick so the countdown shows immediately.
         if(this.durationLimitSeconds != 0) {
            this.stopTimeMillis = SystemClock.elapsedRealtime() + (long)(this.durationLimitSeconds * 1000);
            this.timeLeftText.setVisibility(View.VISIBLE);
            this.timerHandler = new Handler();
            this.timerRunnable = new Runnable() {
               @Override
               public final void run() {
                  MovieRecorder.this.timerHandler.post(new Runnable() {
                     @Override
                     public final void run() {
                        App.getEventBus().post(new TimerTickHolder());
                     }
                  });
               }
            };
            this.timerRunnable.run();
         }

         // The recorder starts only after the UI and timers are set, on the main thread.
         this.mediaRecorder.start();
      } else {
         this.setResult(777);
         this.finish();
      }

   }

   /**
    * Each tick either stops at the deadline or shows mm:ss and schedules the next tick one second
    * later. Example: 61500 ms left rounds up to 62 s, shown as "01:02".
    */
   public void onEventMainThread(TimerTickHolder event) {
      if(this.stopTimeMillis <= SystemClock.elapsedRealtime()) {
         this.stopRecording();
      } else {
         int secondsLeft = (int)Math.ceil((double)(this.stopTimeMillis - SystemClock.elapsedRealtime()) / 1000.0D);
         int minutes = secondsLeft / 60;
         int seconds = secondsLeft % 60;
         String minutesText;
         if(minutes < 10) {
            minutesText = "0" + String.valueOf(minutes);
         } else {
            minutesText = String.valueOf(minutes);
         }

         String secondsText;
         if(seconds < 10) {
            secondsText = "0" + String.valueOf(seconds);
         } else {
            secondsText = String.valueOf(seconds);
         }

         this.timeLeftText.setText((new StringBuilder()).append(minutesText).append(":").append(secondsText).toString());
         // The loop ends only when stopRecording removes timerRunnable or the deadline passes.
         if(this.timerHandler != null && this.timerRunnable != null) {
            this.timerHandler.postDelayed(this.timerRunnable, 1000L);
         }
      }

   }

   /**
    * A recording cannot survive a pause; stopRecording finishes the activity. Otherwise the
    * recorder is released before the camera, because releaseMediaRecorder relocks the camera.
    */
   @Override
   protected void onPause() {
      if(this.recording) {
         this.stopRecording();
      } else {
         this.releaseMediaRecorder();
         this.releaseCamera();
      }

      super.onPause();
   }

   /**
    * Still recording here means the pause path did not end it, so it is stopped now; otherwise the
    * camera is reopened for preview.
    */
   @Override
   protected void onResume() {
      super.onResume();
      if(this.recording) {
         this.stopRecording();
      } else {
         this.openCameraInBackground();
      }

   }

   /**
    * Keeps the camera choice across recreation; onCreate reads it back.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putBoolean(cameraFrontKey, this.frontFacing);
   }

   /**
    * Both this and onResume ask for a camera; the guard in openCameraInBackground keeps a single
    * open.
    */
   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      this.openCameraInBackground();
   }

   /**
    * Returning true lets the TextureView release the SurfaceTexture itself.
    */
   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      this.releaseMediaRecorder();
      this.releaseCamera();
      return true;
   }

   /**
    * Reopening recomputes preview sizes against the new view size, which prepareCamera compares
    * against; it is skipped while recording so the recorder keeps its camera.
    */
   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
      if(!this.recording) {
         this.releaseCamera();
         this.openCameraInBackground();
      }

   }

   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture texture) {
   }

   /**
    * Tap-to-focus: converts the touch into a 200-pixel indicator square in view pixels and a
    * 200-unit focus area in camera coordinates, starts autofocus and animates the indicator.
    */
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      int action = MotionEventCompat.getActionMasked(event);
      if(view.getId() == R.id.previewView && action == MotionEvent.ACTION_DOWN && !this.focusInProgress && this.autoFocusSupported) {
         try {
            this.camera.cancelAutoFocus();
            float touchX = event.getX();
            float touchY = event.getY();
            int focusSize = Float.valueOf(200.0F).intValue();
            // The indicator square is centred on the touch and kept inside the scaled preview.
            // Example: touch x 1050 in a 1080-wide unscaled view gives left 950, clamped to 880.
            int left = clampToBounds((int)touchX - focusSize / 2, Math.round((float)this.previewView.getWidth() * this.previewScaleX) - focusSize);
            int top = clampToBounds((int)touchY - focusSize / 2, Math.round((float)this.previewView.getHeight() * this.previewScaleY) - focusSize);
            RectF focusRectF = new RectF((float)left, (float)top, (float)(left + focusSize), (float)(top + focusSize));
            (new Matrix()).mapRect(focusRectF);
            final Rect focusRect = new Rect(Math.round(focusRectF.left), Math.round(focusRectF.top), Math.round(focusRectF.right), Math.round(focusRectF.bottom));
            float areaTouchX = event.getX();
            float areaTouchY = event.getY();
            int areaSize = Float.valueOf(200.0F).intValue();
            // Convert the touch point to the camera's -1000..1000 focus area coordinates.
            int areaLeft = clampFocusDelta(Float.valueOf((areaTouchX - (float)(areaSize / 2) + this.previewOffsetX) / ((float)this.previewView.getWidth() * this.previewScaleX) * 2000.0F - 1000.0F).intValue(), areaSize);
            // Example for the left edge: touch x 540, view width 1080, scale 1, offset 0 gives
            // (440 / 1080) * 2000 - 1000 = -185, then clampFocusDelta subtracts 200 to give an
            // area from -385 to -185.
            int areaTop = clampFocusDelta(Float.valueOf((areaTouchY - (float)(areaSize / 2) + this.previewOffsetY) / ((float)this.previewView.getHeight() * this.previewScaleY) * 2000.0F - 1000.0F).intValue(), areaSize);
            RectF areaRectF = new RectF((float)areaLeft, (float)areaTop, (float)(areaLeft + areaSize), (float)(areaTop + areaSize));
            (new Matrix()).mapRect(areaRectF);
            Rect areaRect = new Rect(Math.round(areaRectF.left), Math.round(areaRectF.top), Math.round(areaRectF.right), Math.round(areaRectF.bottom));
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("auto");
            List<Camera.Area> focusAreas = new ArrayList<>();
            // A single area with weight 1000, the top of the Camera.Area weight range, replaces
            // any earlier focus areas.
            focusAreas.add(new Camera.Area(areaRect, 1000));
            parameters.setFocusAreas(focusAreas);
            this.camera.setParameters(parameters);
            // The flag is set before autoFocus so a second tap arriving before onAutoFocus is
            // ignored.
            this.focusInProgress = true;
            this.camera.autoFocus(this);
            this.focusHandler.removeCallbacks(null);
            this.focusView.setFocusState(true, true, false, focusRect, 800L);
            this.focusView.invalidate();
            // After 700 ms the indicator is switched to its next state for 300 ms, using the same
            // view-space rect.
            this.focusResetRunnable = new Runnable() {
               @Override
               public final void run() {
                  try {
                     MovieRecorder.this.focusView.setFocusState(true, true, true, focusRect, 300L);
                     MovieRecorder.this.focusView.invalidate();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            };
            this.focusHandler.postDelayed(this.focusResetRunnable, 700L);
         } catch (Exception e) {
            this.autoFocusSupported = false;
            if(!this.recording) {
               this.releaseCamera();
               this.openCameraInBackground();
            } else {
               this.stopRecording();
            }
         }
      }

      // The touch is never consumed, so the view's own touch handling still runs.
      return false;
   }
}

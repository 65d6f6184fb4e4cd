/*
 * Base activity that manages the support action bar, showing either a title through an inflated
 * actionbar_default view or a contact header with avatar, name and official badge. It also applies
 * default handling for alert dialog buttons and maps the Up button to Back. Between onResume and
 * onPause it is registered on the app event bus. There, RequestsIdleEvent messages toggle a
 * progress dialog, the window's indeterminate title progress, or a stripe animation, depending on
 * the request kind. The animation paints frames into stripeDrawable, which becomes the action bar
 * background, and handler re-posts animationTask every 50 ms while animating is true.
 */
package com.quadera.android.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.holder.RequestsIdleEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.AlertDialogFragment;
import com.quadera.android.view.ImageFramesClipping;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.ws.AccountApiClient;
import com.quadera.android.ws.ApiRequest;

import java.lang.reflect.Field;
import java.util.Vector;

public class BaseTitleActivity extends android.support.v7.app.AppCompatActivity implements AlertDialogFragment.AlertDialogListener {
    /**
     * Vector methods are synchronized, so requests can be added or removed from different threads
     * without extra locking.
     */
    public Vector<ApiRequest> requests = new Vector<>();
    private ImageFramesClipping avatarView;
    private ActionBar actionBar;
    private TextView nameView;
    private BitmapDrawable stripeDrawable;
    private Canvas canvas;
    private Paint paint;
    /**
     * Pixels the stripe line moves per frame; advanceAnimation keeps offset between 0 and the
     * action bar height.
     */
    private int scrollStep;
    private int offset = 0;
    private boolean scrollForward = true;
    private Handler handler = new Handler();
    /**
     * While true, each run of animationTask schedules the next one, so clearing it stops the loop
     * after the current frame.
     */
    private boolean animating = false;

    /**
     * Only run() is used: handler posts this object directly, so each frame executes on the main
     * thread and no separate thread is started.
     */
    Runnable animationTask = new Thread(new Runnable() {
        @Override
        public final void run() {
            BaseTitleActivity.this.advanceAnimation();
            if(BaseTitleActivity.this.animating) {
                BaseTitleActivity.this.handler.postDelayed(BaseTitleActivity.this.animationTask, 50L);
            }

        }
    });

    public BaseTitleActivity() {
    }

    // Draws one frame of the action bar stripe animation, bouncing the line between top and bottom.
    private void advanceAnimation() {
        // Any exception thrown while drawing is swallowed, so that frame is skipped; the loop in
        // animationTask still reschedules while animating is true.
        try {
            // Fills the canvas with light_blue_500 first, then draws a faint line at offset
            // spanning x from 0 to 1.
            this.canvas.drawRGB(Color.red(this.getResources().getColor(R.color.light_blue_500)), Color.green(this.getResources().getColor(R.color.light_blue_500)), Color.blue(this.getResources().getColor(R.color.light_blue_500)));
            this.paint.setAlpha(50);
            this.canvas.drawLine(0.0F, (float)this.offset, 1.0F, (float)this.offset, this.paint);
            this.stripeDrawable.draw(this.canvas);
            this.actionBar.setBackgroundDrawable(this.stripeDrawable);
            // Below API 18 the title display is toggled off and on after the background is set,
            // forcing the bar to refresh.
            if(Build.VERSION.SDK_INT < 18) {
                this.actionBar.setDisplayShowTitleEnabled(false);
                this.actionBar.setDisplayShowTitleEnabled(true);
            }

            if(this.scrollForward) {
                this.offset += this.scrollStep;
            } else {
                this.offset -= this.scrollStep;
            }

            // Bounce, e.g. with step 10 and height 56: 50 → 60 is clamped to 56 and reversed, then
            // 46, 36 … 6 → -4 is clamped to 0 and reversed.
            if(this.offset < 0) {
                this.offset = 0;
                this.scrollForward = !this.scrollForward;
            }

            if(this.offset > this.actionBar.getHeight()) {
                this.offset = this.actionBar.getHeight();
                this.scrollForward = !this.scrollForward;
            }
        } catch (Exception e) {
        }

    }

    public final void showFragment(Fragment dlg, String tag) {
        // commitAllowingStateLoss lets the replace run even after state is saved, at the cost of
        // losing it on restore; the back stack entry lets Back remove the fragment.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, dlg, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public final void onDialogCancelled(DialogFragment dialog, AppConstants.DialogType dialogType) {
        // ERROR_BACK dismisses the dialog and navigates back, then falls through to the shared
        // return; every other type needs no extra work after a cancel.
        switch(dialogType) {
            case ERROR_BACK:
                dialog.dismiss();
                this.onBackPressed();
            case ERROR:
            default:
                return;
        }
    }

    @Override
    public void onDialogPositive(DialogFragment dialog, AppConstants.DialogType dialogType, Bundle data) {
        // The back variants dismiss the dialog before onBackPressed, so it is gone before the
        // activity may finish; unlisted types keep the dialog open.
        switch(dialogType) {
            case CONFIRMATION_BACK:
                dialog.dismiss();
                this.onBackPressed();
                break;
            case ERROR_BACK:
                dialog.dismiss();
                this.onBackPressed();
                break;
            case ERROR:
            case REMOVE_USER:
                dialog.dismiss();
                break;
            default:
        }
    }

    public final void showContact(Contact user) {
        // The contact header is the layout's customView; setTitle("") leaves the action bar custom
        // view untouched because setTitle skips empty titles.
        View view = this.findViewById(R.id.customView);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            this.setTitle("");
            view.setVisibility(View.VISIBLE);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            this.avatarView = (ImageFramesClipping)view.findViewById(R.id.chatImgAvatar);
            // The avatar size comes from the action_bar_img_size dimension, truncated to whole
            // pixels.
            this.avatarView.setImageContact(user, false, Integer.valueOf((int)this.getResources().getDimension(R.dimen.action_bar_img_size)));
            this.nameView = (TextView)view.findViewById(R.id.chatTxtName);
            this.nameView.setText(user.getName());
            // The service JID and any official JID show the badge; GONE removes it from layout for
            // everyone else.
            if(SettingsPrefs.getServiceJid().equals(user.getJid()) || JidUtils.isOfficialJid(user.getJid())) {
                view.findViewById(R.id.ivOfficialActionBar).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ivOfficialActionBar).setVisibility(View.GONE);
            }

            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onDialogNegative(DialogFragment dialog, AppConstants.DialogType dialogType, Bundle data) {
        switch(dialogType) {
            default:
                dialog.dismiss();
        }
    }

    public final void setActionBarTitle(String title) {
        // This hides the contact header that showContact displayed. Unlike setTitle alone, the
        // lines below install the title view even when the title is empty.
        this.findViewById(R.id.customView).setVisibility(View.GONE);
        this.setTitle(title);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            View actionBarContainer = LayoutInflater.from(this).inflate(R.layout.actionbar_default, null);
            TextView titleView = (TextView)actionBarContainer.findViewById(R.id.txtTitle);
            titleView.setText(this.getTitle());
            actionBar.setCustomView(actionBarContainer);
        }

    }

    @SuppressLint({"InflateParams"})
    public final void refreshActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView; Android
        // throws if they are requested later.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setProgressBarIndeterminate(true);
        super.onCreate(savedInstanceState);

        // Pretend there is no hardware menu key so the overflow menu is always shown.
        try {
            ViewConfiguration configuration = ViewConfiguration.get(this);
            // This uses reflection on a private framework field; if the lookup or write fails, the
            // catch keeps the default menu behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(configuration, false);
            }
        } catch (Exception e) {
        }

        Localytics.registerPush(App.getLocalyticsAppKey());
    }

    @Override
    protected void onDestroy() {
        App.getWsClient();
        // This cancels pending account API requests associated with this activity, so their
        // results are not delivered after it is destroyed.
        AccountApiClient.cancelAll(this);
        super.onDestroy();
    }

    public void onEventMainThread(RequestsIdleEvent event) {
        // Each request kind drives its own indicator; an idle event hides it and a non-idle event
        // shows it.
        switch(event.requestType) {
            case AppConstants.RequestKind.progressDialog:
                if(event.idle) {
                    ProgressDialogFragment.hideProgress(this);
                } else {
                    ProgressDialogFragment.showProgress(this);
                }
                break;
            case AppConstants.RequestKind.titleProgress:
                if(event.idle) {
                    this.setProgressBarIndeterminateVisibility(false);
                } else {
                    this.setProgressBarIndeterminateVisibility(true);
                }
                break;
            case AppConstants.RequestKind.backgroundTask:
                // For backgroundTask only the idle event is handled: looping stops, offset and
                // direction reset, and one frame is drawn so the line rests at the top.
                if(event.idle) {
                    this.animating = false;
                    this.handler.removeCallbacks(this.animationTask);
                    this.offset = 0;
                    this.scrollForward = true;
                    this.advanceAnimation();
                }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that first
        // started the activity.
        this.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            // The Up arrow behaves like Back; returning false for other items leaves them to
            // subclasses or fragments.
            case android.R.id.home:
                this.onBackPressed();
                handled = true;
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Unregistering while paused means events wait until onResume re-registers; sticky ones
        // are then replayed through registerSticky.
        App.getEventBus().unregister(this);
        ProgressDialogFragment.hideProgress(this);
        // Stops pending animation frames so none are drawn while the activity is not in the
        // foreground.
        this.handler.removeCallbacks(this.animationTask);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this instanceof Chat) {
            // Chat subscribes with priority 1, so it receives events before default-priority
            // subscribers.
            App.getEventBus().registerSticky(this, 1);
        } else {
            App.getEventBus().registerSticky(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Only a non-empty title replaces the action bar custom view with a fresh
        // actionbar_default view showing it.
        if(!TextUtils.isEmpty(title)) {
            ActionBar actionBar = this.getSupportActionBar();
            if(actionBar != null) {
                LayoutInflater lInflater = LayoutInflater.from(this);
                View actionBarContainer = lInflater.inflate(R.layout.actionbar_default, null);
                TextView actionBarTitle = (TextView)actionBarContainer.findViewById(R.id.txtTitle);
                actionBarTitle.setText(this.getTitle());
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setCustomView(actionBarContainer);
            }
        }

    }
}

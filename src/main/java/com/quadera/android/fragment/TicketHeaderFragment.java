/*
 * Shows the user's ticket total in an animated TextSwitcher, with an end-side drawer listing how
 * tickets were earned and how to earn more. onCreateView binds every view and registers this
 * fragment as the drawer listener; as the drawer slides, the content frame moves left in step with
 * it. Data arrive through two onEventMainThread handlers, one for Points and one for StaticValues.
 * Each stores its value and calls updateStats, which does nothing until both have arrived and then
 * rewrites every label. Clicks toggle the drawer or open the history and how-to-get activities.
 */
package com.quadera.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.devspark.robototextview.widget.RobotoTextView;
import com.quadera.android.R;
import com.quadera.android.activity.TicketHistory;
import com.quadera.android.activity.TicketHowToGet;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.Points;
import com.quadera.android.model.StaticValues;

/**
 * Shows the user's tickets with a drawer of statistics and ways to earn more.
 */
public final class TicketHeaderFragment extends BaseFragment implements DrawerLayout.DrawerListener, View.OnClickListener {

	private DrawerLayout drawerLayout;
	private View contentFrame;
	private ImageView openCloseIcon;
	/**
	 * Drawer width in pixels, read once from the drawer's layout params and used to scale the
	 * content shift while sliding.
	 */
	private float drawerWidth;
	private TextView earnText;
	private TextView joinedCountText;
	private TextView joinedPointsText;
	private TextView friendsCountText;
	private TextView friendsPointsText;
	private TextView usingTimeText;
	private TextView usingPointsText;
	private TextView usedDaysText;
	private TextView usedDaysPointsText;
	private TextView installText;
	private TextView installPointsText;
	private TextView joinedInfoText;
	private TextView friendsInfoText;
	private TextView usingInfoText;
	private TextView usedDaysInfoText;
	private TextView installInfoText;

	private TextSwitcher ticketsSwitcher;
	/**
	 * Latest values from the event handlers; both are null until their first event, and
	 * updateStats needs both.
	 */
	private Points points;
	private StaticValues staticValues;

	@SuppressWarnings("deprecation")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ticket_this_header, container, false);

		drawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(this);

		contentFrame = v.findViewById(R.id.content_frame);
		// The left_drawer must declare a fixed width, because MATCH_PARENT or WRAP_CONTENT would
		// give -1 or -2 here and break the slide offset.
		drawerWidth = v.findViewById(R.id.left_drawer).getLayoutParams().width;

		openCloseIcon = (ImageView) v.findViewById(R.id.ivTicketMyOpenClose);
		openCloseIcon.setOnClickListener(this);

		final View history = v.findViewById(R.id.llTicketMyGoHistory);
		history.setOnClickListener(this);

		final View getMeMoreButton = v.findViewById(R.id.btTicketMyGetMore);
		getMeMoreButton.setOnClickListener(this);

		// tickets earn
		earnText = (TextView) v.findViewById(R.id.tvTicketsMyEarn);

		// switcher for tickets
		ticketsSwitcher = (TextSwitcher) v.findViewById(R.id.tsTicketsMySwitcher);
		// The switcher asks this factory for the two views it alternates between. Both are built
		// alike, so every value appears with the same style.
		ticketsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				RobotoTextView rtv = new RobotoTextView(getActivity());
				// typeface index within the Roboto family
				Typeface roboto = com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(getActivity(),
						 6);
				// The style is applied first so the explicit typeface, gravity and white color set
				// after it override anything the style sets.
				rtv.setTextAppearance(getActivity(),
						R.style.TicketCount);
				 com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(rtv, roboto);
				rtv.setGravity(Gravity.CENTER);
				rtv.setTextColor(Color.WHITE);
				return rtv;
			}
		});

		Animation in  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
		Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);

		// On each setText the new value pushes up in while the old value pushes up out.
		ticketsSwitcher.setInAnimation(in);
		ticketsSwitcher.setOutAnimation(out);

		joinedCountText = (TextView) v.findViewById(R.id.tvTicketMyJoined);
		joinedPointsText = (TextView) v.findViewById(R.id.tvTicketMyJoinedPoints);
		friendsCountText = (TextView) v.findViewById(R.id.tvTicketMyFriends);
		friendsPointsText = (TextView) v.findViewById(R.id.tvTicketMyFriendsPoints);
		usingTimeText = (TextView) v.findViewById(R.id.tvTicketMyUsing);
		usingPointsText = (TextView) v.findViewById(R.id.tvTicketMyUsingPoints);
		usedDaysText = (TextView) v.findViewById(R.id.tvTicketMyUsedDays);
		usedDaysPointsText = (TextView) v.findViewById(R.id.tvTicketMyUsedDaysPoints);
		installText = (TextView) v.findViewById(R.id.tvTicketMyInstall);
		installPointsText = (TextView) v.findViewById(R.id.tvTicketMyInstallPoints);
		joinedInfoText = (TextView) v.findViewById(R.id.tvTicketMyJoinedInfo);
		friendsInfoText = (TextView) v.findViewById(R.id.tvTicketMyFriendsInfo);
		usingInfoText = (TextView) v.findViewById(R.id.tvTicketMyUsingInfo);
		usedDaysInfoText = (TextView) v.findViewById(R.id.tvTicketMyUsedDaysInfo);
		installInfoText = (TextView) v.findViewById(R.id.tvTicketMyInstallInfo);

		return v;
	}

	/**
	 * setX is not available on the oldest API levels, and the annotation only silences lint's
	 * check for that.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The content moves left by the drawer's visible width. For example, a 300px drawer at
		// offset 0.5 gives moveTo 150 and x = -150, and when fully open x = -300.
		int moveTo = (int) (drawerWidth * slideOffset);
		contentFrame.setX(-moveTo);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		openCloseIcon.setImageResource(R.drawable.ic_other_verticalclose_normal);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		openCloseIcon.setImageResource(R.drawable.ic_other_verticalopen_normal);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTicketMyOpenClose: {
			// Gravity.END must match the drawer's layout_gravity, or no drawer is found for these
			// calls.
			if (drawerLayout.isDrawerOpen(Gravity.END)) {
				drawerLayout.closeDrawer(Gravity.END);
			} else {
				drawerLayout.openDrawer(Gravity.END);
			}
			break;
		}
		case R.id.llTicketMyGoHistory:
			startActivity(new Intent(getActivity(), TicketHistory.class));
			break;
		case R.id.btTicketMyGetMore:
			startActivity(new Intent(getActivity(), TicketHowToGet.class));
			break;
		case R.id.ivTicketsInfoHeader:
			// The cast requires the clicked view's tag to be a String.
			Toast.makeText(getActivity(), (String) v.getTag(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	// formats a duration in seconds with its two largest units
	private static String getTimeText(Context context, int seconds) {
		// Only the two largest units are kept and the rest are dropped. Traces: 45 gives 45 sec;
		// 125 gives 2 min 5 sec; 3725 gives totalMin 62, so 1 hr 2 min; 90061 gives totalHr 25, so
		// 1 day 1 hr. Negative values take this first branch.
		if (seconds < 60) {
			return context.getResources().getQuantityString(R.plurals.sec, seconds, seconds);
		} else if (seconds < 3600) {
			int min = seconds / 60;
			int sec = seconds % 60;
			return context.getResources().getQuantityString(R.plurals.min, min, min) + " "
					+ context.getResources().getQuantityString(R.plurals.sec, sec, sec);
		} else if (seconds < 86400) {
			int totalMin = seconds / 60;
			int hr = totalMin / 60;
			int min = totalMin % 60;
			return context.getResources().getQuantityString(R.plurals.hr, hr, hr) + " "
					+ context.getResources().getQuantityString(R.plurals.min, min, min);
		} else {
			int totalHr = seconds / 3600;
			int day = totalHr / 24;
			int hr = totalHr % 24;
			return context.getResources().getQuantityString(R.plurals.day, day, day) + " "
					+ context.getResources().getQuantityString(R.plurals.hr, hr, hr);
		}
	}

	private void updateStats() {
		// Labels depend on both data sets, so whichever event arrives first only stores its value
		// and the second one fills the screen.
		if (points == null || staticValues == null) {
			return;
		}
		// update points stats
		earnText.setText(getResources().getQuantityString(R.plurals.tickets_you_have, points.getPoints(), points.getPoints()));

		// update tickets switcher
		final int curPoints = points.getPoints();
		// The current view is the one about to be animated out; setText writes the new number into
		// the other child and switches to it.
		final TextView cur = (TextView) ticketsSwitcher.getCurrentView();
		cur.setTextColor(Color.WHITE);
		ticketsSwitcher.setText(String.valueOf(curPoints));

		// update stats
		joinedCountText.setText(String.format(getString(R.string.ticket_my_joined_contacts), points.getFriends_joined_value()));
		joinedPointsText.setText(String.valueOf(points.getFriends_joined_points()));
		friendsCountText.setText(String.format(getString(R.string.ticket_my_won_last_week), points.getFriends_won_value()));
		friendsPointsText.setText(String.valueOf(points.getFriends_won_points()));
		usingTimeText.setText(String.format(getString(R.string.ticket_my_time_using_quadera), getTimeText(getActivity(), points.getChatting_time_value())));
		usingPointsText.setText(String.valueOf(points.getChatting_time_points()));
		// The plural form is picked by the days count, and String.format then inserts the same
		// count into the chosen pattern.
		usedDaysText.setText(String.format(getResources().getQuantityString(R.plurals.ticket_my_using_days,points.getDays_used_value()), points.getDays_used_value()));
		usedDaysPointsText.setText(String.valueOf(points.getDays_used_points()));
		installText.setText(getString(R.string.ticket_my_install_kept));
		installPointsText.setText(String.valueOf(points.getInstalled_points()));

		// update get more info
		joinedInfoText.setText(String.format(getString(R.string.ticket_get_more_contact), getResources().getQuantityString(R.plurals.ticket_tickets,staticValues.getFriendsJoinMultiplierInt(),(staticValues.getFriendsJoinMultiplierInt()))));
		friendsInfoText.setText(String.format(getString(R.string.ticket_get_more_friend_won), getResources().getQuantityString(R.plurals.ticket_tickets,staticValues.getFriendsWonMultiplierInt(),(staticValues.getFriendsWonMultiplierInt()))));
		// The interval for one ticket is shown in its largest whole unit, with remainders dropped.
		// Examples: 30 gives 30 seconds, 300 gives 5 minutes, and 5400 gives 1 hour.
		int sec = staticValues.getSecondsPerPointInt();
		if (sec < 60) {			
			usingInfoText.setText(String.format(getString(R.string.ticket_get_more_chat_hour), getResources().getQuantityString(R.plurals.ticket_tickets,1,1), getResources().getQuantityString(R.plurals.second, sec, sec)));
		} else if (sec / 60 < 60) {
			int t = sec/60;
			usingInfoText.setText(String.format(getString(R.string.ticket_get_more_chat_hour), getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1), getResources().getQuantityString(R.plurals.minute, t, t)));
		} else {
			int t = sec/3600;
			usingInfoText.setText(String.format(getString(R.string.ticket_get_more_chat_hour), getResources().getQuantityString(R.plurals.ticket_tickets, 1, 1), getResources().getQuantityString(R.plurals.hour, t, t)));
		}

		usedDaysInfoText.setText(String.format(getString(R.string.ticket_get_more_chat_days),getResources().getQuantityString(R.plurals.ticket_tickets,staticValues.getDaysInUsageMultiplierInt(),staticValues.getDaysInUsageMultiplierInt())));
		installInfoText.setText(String.format(getString(R.string.ticket_get_more_chat_weeks),getResources().getQuantityString(R.plurals.ticket_tickets,staticValues.getAppInstalledMultiplayerInt(),staticValues.getAppInstalledMultiplayerInt())));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

	/**
	 * Each event replaces the stored value and repaints every label, so repeated events are
	 * handled the same way as the first.
	 */
	public final void onEventMainThread(Points points) {
		this.points = points;
		updateStats();
	}

	public final void onEventMainThread(StaticValues staticValues) {
		this.staticValues = staticValues;
		updateStats();
	}
}

/*
 * Drives the prize-draw tickets tab, showing the user's ticket count, a countdown to the draw end,
 * the prize tiers and winner totals, a you-won panel and a friends-won panel. Data arrives as
 * Points, TiersConfig, StaticValues, PrizeDrawStatus and BannersIQ events on onEventMainThread
 * handlers, which store the latest object and redraw. The tier panel fills only once both
 * TiersConfig and StaticValues are held. A Handler queues a PointsCountdown one second ahead while
 * time remains, and each Points event received cancels the pending tick and schedules the next.
 * Closing the friends panel calls markSeen with this fragment as callback; on success, onSuccess
 * persists a flag and hides the panel.
 */
package com.quadera.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.devspark.robototextview.widget.RobotoTextView;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.CollectPrizeDraw;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.activity.TicketHowToGet;
import com.quadera.android.activity.TicketsMy;
import com.quadera.android.activity.UrlView;
import com.quadera.android.adapter.FriendsWonAdapter;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.Contact;
import com.quadera.android.model.FriendWon;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.Points;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.model.StaticValues;
import com.quadera.android.model.TiersConfig;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.DebugUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.xmpp.BannersIQ;
import com.quadera.android.xmpp.XMPPService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class TicketsFragment extends BaseFragment
        implements View.OnClickListener, ViewSwitcher.ViewFactory, BackgroundTask.ResultCallback {
    /**
     * Created in onCreateView; it carries the one-second PointsCountdown ticks and is cleared on
     * each Points event, so at most one tick is pending.
     */
    private Handler handler;
    private Points points;
    private PrizeDrawStatus prizeDrawStatus;
    private StaticValues staticValues;
    private TiersConfig tiersConfig;
    private BannersIQ banners;

    /**
     * Animated number display whose two children come from makeView; showTicketCount compares the
     * new count against the current child's text.
     */
    private TextSwitcher ticketCounter;
    private TextView prizesNumberText;
    private TextView topPrizeText;
    private TextView ticketEndDayText;
    /**
     * Holds the three tier rows built by updateTicketInfo and stays hidden until tier data is
     * present.
     */
    LinearLayout prizesLayout;
    private View peopleLayout;
    private TextView peopleTitleText;
    private TextView peopleOverText;
    private TextView peopleCountText;
    private TextView myEarnText;

    /**
     * Friends-won panel, also read by HideWonInfoRunnable, which hides it.
     */
    View wonInfoLayout;
    private View youWonLayout;

    private ImageView tabToggleIcon;
    private View ticketsTabLayout;

    private View waitLayout;
    private TextView tellWorldText;

    /**
     * Count drawn when the view is first created, before any Points event arrives.
     */
    private int shownTickets = 0;
    private int maxTickets = 30;

    public TicketsFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates one tier row without a parent, so the row's root layout attributes are dropped and
     * prizesLayout applies its defaults when the caller adds it.
     */
    @SuppressLint("InflateParams")
    private static View createPrizeLine(LayoutInflater inflater, String number, String value,
            String info) {
        View v = inflater.inflate(R.layout.layout_prizes_info_line, null);
        TextView textView = (TextView) v.findViewById(R.id.tvCount);
        textView.setText(number);
        textView = (TextView) v.findViewById(R.id.tvValue);
        textView.setText(value);

        textView = (TextView) v.findViewById(R.id.tvInfo);
        textView.setText(info);

        return v;
    }

    /**
     * Does nothing until both tiersConfig and staticValues are set, so whichever of the two events
     * arrives second triggers the fill, and any later event redraws it.
     */
    private void updateTicketInfo() {
        if (tiersConfig != null && staticValues != null) {
            // Groups digits in threes, e.g. 1234567 is shown as 1,234,567.
            DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,###");
            topPrizeText.setText(tiersConfig.getCurrencySign() +
                    decimalFormat.format(tiersConfig.getMainValueInt()));
            // Headline prize count is the sum of the three tier counts, e.g. 1 + 10 + 100 shows
            // 111.
            prizesNumberText.setText(String.valueOf(tiersConfig.getMainNumberInt() +
                    tiersConfig.getSecNumberInt() + tiersConfig.getLoyaltyNumberInt()));

            prizesLayout.setVisibility(View.VISIBLE);
            peopleLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Old rows are removed first so repeated calls do not stack duplicate tier rows.
            prizesLayout.removeAllViewsInLayout();
            prizesLayout.addView(createPrizeLine(inflater, tiersConfig.getMainNumber(),
                    tiersConfig.getCurrencySign() + decimalFormat.format(tiersConfig.getMainValueInt()),
                    staticValues.getFirstTier()));

            prizesLayout.addView(createPrizeLine(inflater, tiersConfig.getSecNumber(),
                    tiersConfig.getCurrencySign() + decimalFormat.format(tiersConfig.getSecValueInt()),
                    staticValues.getSecondTier()));

            prizesLayout.addView(createPrizeLine(inflater, tiersConfig.getLoyaltyNumber(),
                    tiersConfig.getCurrencySign() + decimalFormat.format(tiersConfig.getLoyaltyValueInt()),
                    staticValues.getThirdTier()));

            peopleTitleText.setText(String.format(getString(R.string.ticket_title_since),
                    tiersConfig.getQuaderaStart()));
            peopleOverText.setText(String.format(getString(R.string.ticket_people_over),
                    tiersConfig.getCurrencySign() + tiersConfig.getWinnersValue()));
            peopleCountText.setText(String.format(getString(R.string.ticket_people_count),
                    tiersConfig.getWinnersNumber()));

            // The friends-join multiplier serves as both plural quantity and format value; the
            // plural word is passed inside the full sentence and again as the separate argument
            // ViewUtils highlights in red.
            ViewUtils.setHighlightedText(tellWorldText, String.format(getString(R.string.chats_tell_the_world),
                    getResources().getQuantityString(R.plurals.ticket_tickets,
                            staticValues.getFriendsJoinMultiplierInt(),
                            staticValues.getFriendsJoinMultiplierInt())),
                    getResources().getQuantityString(R.plurals.ticket_tickets,
                            staticValues.getFriendsJoinMultiplierInt(),
                            staticValues.getFriendsJoinMultiplierInt()), getResources().getColor(R.color.red));
        }
    }

    /**
     * Returns early when the switcher already shows this count, so repeated Points events, one per
     * countdown second, do not replay the push-up animation. Otherwise it sets the text through
     * the switcher, which animates in the new value, and updates the pluralised earn line.
     */
    private void showTicketCount(int count) {
        try {
            // On the first call the child text is still empty, so parsing throws and the catch
            // lets the update go ahead.
            if (Integer.valueOf(((TextView) ticketCounter.getCurrentView()).getText().toString())
                    == count) {
                return;
            }
        } catch (NumberFormatException e) {
            // current text is not a number yet, so update it
        }

        ((TextView) ticketCounter.getCurrentView())
                .setTextColor(Color.WHITE);
        ticketCounter.setBackgroundResource(R.drawable.ic_other_extralargeticket_normal);
        ticketCounter.setText(String.valueOf(count));
        myEarnText.setText(getResources()
                .getQuantityString(R.plurals.tickets_you_have, count, count));
    }

    /**
     * A non-null amount fills the message and shows the panel, while null hides it and leaves the
     * message unchanged. The three button listeners are reattached on every call.
     */
    private void showYouWon(String won) {
        TextView text = (TextView) youWonLayout.findViewById(R.id.tvYouWonMessage);
        if (won != null) {
            text.setText(String.format(getString(R.string.dialog_you_won_message), won));
        }

        youWonLayout.findViewById(R.id.btYouWonClose).setOnClickListener(this);
        youWonLayout.findViewById(R.id.btYouWonColect).setOnClickListener(this);
        youWonLayout.findViewById(R.id.btYouWonShare).setOnClickListener(this);

        if (won == null) {
            youWonLayout.setVisibility(View.GONE);
        } else {
            youWonLayout.setVisibility(View.VISIBLE);
        }

        // Collect stays visible but disabled when prize collection is off, whereas share is
        // removed entirely when sharing is off.
        if (!App.isPrizeCollectionEnabled()) {
            youWonLayout.findViewById(R.id.btYouWonColect).setEnabled(false);
        }

        if (!App.isSharingEnabled()) {
            youWonLayout.findViewById(R.id.btYouWonShare).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the list to a horizontal RecyclerView and the points into the message. onCreateView
     * calls it with an empty list so the panel starts hidden.
     */
    private void showFriendsWon(List<FriendWon> list, int points) {
        wonInfoLayout.setVisibility(View.VISIBLE);
        wonInfoLayout.findViewById(R.id.btFriendsWonShare).setOnClickListener(this);

        if (!App.isSharingEnabled()) {
            wonInfoLayout.findViewById(R.id.btFriendsWonShare).setVisibility(View.GONE);
        }

        // The adapter's item listener has an empty body, so tapping a friend has no effect.
        FriendsWonAdapter wonAdapter = new FriendsWonAdapter(getActivity(), list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RecyclerView rv = (RecyclerView) wonInfoLayout.findViewById(R.id.rvTabs);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rv.setHorizontalScrollBarEnabled(false);
        rv.setAdapter(wonAdapter);

        TextView text = (TextView) wonInfoLayout.findViewById(R.id.tvWonInfoMessage);
        text.setText(getString(R.string.dialog_won_message, points));

        wonInfoLayout.findViewById(R.id.btWonInfoClose).setOnClickListener(this);

        // The closed flag is kept in SettingsPrefs and nothing in this class clears it, so once
        // markSeen has succeeded the panel stays hidden even when new friend wins arrive.
        if (list.size() <= 0 ||
                Boolean.valueOf(SettingsPrefs.getBooleanPref("tikets_friends_won_close_key", false))) {
            wonInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(final Exception e) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSuccess(Object result) {
        SettingsPrefs.putBooleanPref("tikets_friends_won_close_key", true);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new HideWonInfoRunnable(this));
        }
    }

    @Override
    public View makeView() {
        RobotoTextView rv = new RobotoTextView(getActivity());
        Typeface typeface = com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(getActivity(), 6);

        rv.setTextAppearance(getActivity(), R.style.TicketCount);
        com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(rv, typeface);
        rv.setGravity(Gravity.CENTER);
        rv.setTextColor(Color.WHITE);

        return rv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /******************** TICKETS ********************/
            case R.id.tcktsMy:
                startActivity(new Intent(getActivity(), TicketsMy.class));
                break;

            case R.id.llTicketGetMore:
                startActivity(new Intent(getActivity(), TicketHowToGet.class));
                break;

            case R.id.ivTicketsTabHideShow:
                // Toggles the tab section and swaps the icon to match the state it switches to.
                if (ticketsTabLayout.getVisibility() == View.GONE) {
                    tabToggleIcon.setImageResource(R.drawable.ic_other_horizontallyclose_normal);
                    ticketsTabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabToggleIcon.setImageResource(R.drawable.ic_other_horizontallyopen_normal);
                    ticketsTabLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.tcktsRules:
                Intent intent = new Intent(getActivity(), UrlView.class);
                // The rules page receives the stored registration country, falling back to gb when
                // none is stored.
                intent.putExtra("url_web_view_value", 2);
                intent.putExtra("url_custom",
                        SettingsPrefs.getStringPref("registration_prize_country", "gb"));
                startActivity(intent);
                break;

            case R.id.tcktsWinners:
                Intent winnersIntent = new Intent(getActivity(), UrlView.class);
                winnersIntent.putExtra("url_web_view_value", 3);
                startActivity(winnersIntent);
                break;

            case R.id.tcketsShare:
                // The analytics event is tagged before the invite screen opens.
                Localytics.tagEvent("12_2_Prize-Draw-btnMoreContacts");
                getActivity().startActivity(new Intent(getActivity(), InviteToQuadera.class));
                break;

            /******************** TICKETS ********************/

            /******************** DIALOG YOU WON ********************/
            case R.id.btYouWonClose:
                // Hides the panel only until the next PrizeDrawStatus that contains prizes, which
                // shows it again.
                youWonLayout.setVisibility(View.GONE);
                DebugUtils.trace();
                break;
            case R.id.btYouWonColect:
                startActivity(new Intent(getActivity(), CollectPrizeDraw.class));
                break;
            case R.id.btYouWonShare:
                AppUtils.shareText(getActivity(), getString(R.string.quadera), getString(R.string.share_text_you_won));
                break;
            /******************** DIALOG YOU WON ********************/

            /******************** DIALOG WON INFO ********************/
            case R.id.btWonInfoClose:
                // Hiding waits for onSuccess, so the panel stays up if the request fails, and
                // onError then toasts the message.
                XMPPService.markSeen(false, this);
                break;
            case R.id.btFriendsWonShare:
                AppUtils.shareText(getActivity(), getString(R.string.quadera), getString(R.string.share_text_friends_won));
                break;
            /******************** DIALOG WON INFO ********************/

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tickets, container, false);

        handler = new Handler();

        waitLayout = v.findViewById(R.id.layoutWait);
        youWonLayout = v.findViewById(R.id.layoutYouWon);
        wonInfoLayout = v.findViewById(R.id.layoutWonInfo);

        topPrizeText = (TextView) v.findViewById(R.id.tvTopPrize);
        prizesNumberText = (TextView) v.findViewById(R.id.tvPrizesNumber);

        ticketEndDayText = (TextView) v.findViewById(R.id.tvTicketEndDayName);
        ticketCounter = (TextSwitcher) v.findViewById(R.id.tcktsTicketCounter);

        prizesLayout = (LinearLayout) v.findViewById(R.id.layoutTicketsPrizes);
        peopleLayout = v.findViewById(R.id.layoutTicketsPeople);

        peopleTitleText = (TextView) v.findViewById(R.id.tvTicketsPeopleTitle);
        peopleOverText = (TextView) v.findViewById(R.id.tvTicketsPeopleOver);
        peopleCountText = (TextView) v.findViewById(R.id.tvTicketsPeopleCount);

        v.findViewById(R.id.tcktsMy).setOnClickListener(this);
        myEarnText = (TextView) v.findViewById(R.id.tvTicketsMyEarn);
        v.findViewById(R.id.tcktsRules).setOnClickListener(this);

        v.findViewById(R.id.tcktsWinners).setOnClickListener(this);
        v.findViewById(R.id.tcketsShare).setOnClickListener(this);

        v.findViewById(R.id.llTicketGetMore).setOnClickListener(this);

        ticketsTabLayout = v.findViewById(R.id.llTicketsTab);
        tabToggleIcon = (ImageView) v.findViewById(R.id.ivTicketsTabHideShow);
        tabToggleIcon.setOnClickListener(this);

        tellWorldText = (TextView) v.findViewById(R.id.tvTicketTellWorld);

        // The factory must be set before the first setText in showTicketCount, because the
        // switcher has no children until then.
        ticketCounter.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
        ticketCounter.setInAnimation(in);
        ticketCounter.setOutAnimation(out);

        // Starting state is a count of 0 with both overlay panels hidden; the tier and people
        // sections stay hidden until updateTicketInfo reveals them.
        showTicketCount(shownTickets);
        showYouWon(null);
        showFriendsWon(new ArrayList<FriendWon>(), 0);
        prizesLayout.setVisibility(View.GONE);
        peopleLayout.setVisibility(View.GONE);

        App.getDataBus().request(Points.class);
        App.getDataBus().request(TiersConfig.class);
        App.getDataBus().request(PrizeDrawStatus.class);

        // With sharing disabled, the invite button and the tell-the-world text are removed.
        if (!App.isSharingEnabled()) {
            v.findViewById(R.id.tcketsShare).setVisibility(View.GONE);
            v.findViewById(R.id.tvTicketTellWorld).setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Shows the ticket count and a draw-end label chosen from the remaining seconds, checking the
     * coarsest unit first. The waiting layout is shown only when no time is left.
     */
    public void onEventMainThread(Points points) {
        this.points = points;
        showTicketCount(points.getPoints());

        long timeLeft = points.getTime_left();

        // More than two days (172800 s) shows whole days plus one, e.g. 200000 s gives 200000 /
        // 86400 = 2, shown as 3 days.
        if (timeLeft > 60L * 60L * 24L * 2L) {
            long days = timeLeft / (60L * 60L * 24L) + 1;
            String pluralsDays = getResources()
                    .getQuantityString(R.plurals.ticket_end_time_days, (int) days, (int) days);
            ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                    pluralsDays), pluralsDays,
                    getResources().getColor(R.color.red));
            waitLayout.setVisibility(View.GONE);
        } else if (timeLeft > 60L * 60L * (24L + 12L)) {
            String pluralsDays = getResources()
                    .getQuantityString(R.plurals.ticket_end_time_days, 2, 2);
            ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                    pluralsDays), pluralsDays,
                    getResources().getColor(R.color.red));
            waitLayout.setVisibility(View.GONE);
        } else if (timeLeft > 60L * 60L * 24L) {
            String pluralsDays = getResources()
                    .getQuantityString(R.plurals.ticket_end_time_days, 1, 1);
            ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                    pluralsDays), pluralsDays,
                    getResources().getColor(R.color.red));
            waitLayout.setVisibility(View.GONE);
        } else if (timeLeft > 60L * 60L) {
            long hours = (timeLeft) / (60L * 60L);
            String pluralsHours = getResources()
                    .getQuantityString(R.plurals.ticket_end_time_hour, (int) hours, (int) hours);
            ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                    pluralsHours), pluralsHours,
                    getResources().getColor(R.color.red));

            waitLayout.setVisibility(View.GONE);
        } else if (timeLeft > 0) {
            long mins = timeLeft / 60;
            if (mins >= 1L) {
                String pluralsMins = getResources()
                        .getQuantityString(R.plurals.ticket_end_time_mins, (int) mins, (int) mins);
                ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                        pluralsMins), pluralsMins,
                        getResources().getColor(R.color.red));
            } else {
                String pluralsSecs = getResources()
                        .getQuantityString(R.plurals.ticket_end_time_sec, (int) timeLeft, (int) timeLeft);
                ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                        pluralsSecs), pluralsSecs,
                        getResources().getColor(R.color.red));
            }
            waitLayout.setVisibility(View.GONE);
        } else {
            String pluralsDays = getResources()
                    .getQuantityString(R.plurals.ticket_end_time_days, 7, 7);
            ViewUtils.setHighlightedText(ticketEndDayText, String.format(getString(R.string.ticket_end_time_string),
                    pluralsDays), pluralsDays,
                    getResources().getColor(R.color.red));
            waitLayout.setVisibility(View.VISIBLE);
        }

        // Clearing all callbacks first keeps at most one tick queued when a Points event arrives
        // while a tick is still pending.
        handler.removeCallbacksAndMessages(null);
        // The tick is scheduled again only while time is positive, so the countdown stops at zero.
        if (points.getTime_left() > 0) {
            handler.postDelayed(new PointsCountdown(this, points), 1000L);
        }
    }

    /**
     * Shows the amount the user won in the latest period and the friends who won; the you-won
     * panel is hidden when the user has no prizes.
     */
    public void onEventMainThread(PrizeDrawStatus prizeDrawStatus) {
        this.prizeDrawStatus = prizeDrawStatus;
        Logger.log("TicketsTab", "PrizeDrawStatus arrived");

        if (prizeDrawStatus.getMyPrizes().size() > 0) {
            List<MyPrize> yourPrizes = prizeDrawStatus.getMyPrizes();
            // The latest period is the largest numeric period key; non-numeric keys are skipped,
            // and if none parse the value stays 0.
            int lastPeriodKey = 0;
            for (MyPrize prize : yourPrizes) {
                try {
                    lastPeriodKey = Math.max(Integer.valueOf(prize.getPeriodkey()), lastPeriodKey);
                } catch (NumberFormatException e) {
                    // non-numeric period keys are ignored
                }
            }

            String currency = "$";
            int topPrize = 0;
            // Sums prizes whose key string equals that number as text, e.g. keys 4, 5, 5 worth 10
            // and 20 give 30, and a key of 05 would not match 5. Currency is taken from the last
            // match and stays $ when nothing matches.
            for (MyPrize prize : yourPrizes) {
                if (prize.getPeriodkey().equals(String.valueOf(lastPeriodKey))) {
                    topPrize += prize.getValueNumber();
                    currency = prize.getCurrency();
                }
            }

            // The amount text is the currency followed directly by the integer sum, e.g. £30.
            showYouWon(currency + topPrize);
            youWonLayout.setVisibility(View.VISIBLE);
        } else {
            youWonLayout.setVisibility(View.GONE);
        }

        if (prizeDrawStatus.getMyFriendsWon().size() > 0) {
            List<FriendWon> fList = new ArrayList<FriendWon>();
            // The map goes from friend JIDs to prize strings. JIDs with no known contact are
            // dropped, so the list can end up empty and the panel hidden.
            for (String friendJid : prizeDrawStatus.getMyFriendsWon().keySet()) {
                String prize = prizeDrawStatus.getMyFriendsWon().get(friendJid);
                Contact contact = App.getContactByJid(friendJid);

                if (contact != null) {
                    fList.add(new FriendWon(contact, prize));
                }
            }

            try {
                // A non-numeric friends-won points value falls back to 0.
                showFriendsWon(fList, Integer.valueOf(prizeDrawStatus.getFriendsWonPoints()));
            } catch (NumberFormatException e) {
                showFriendsWon(fList, 0);
            }
        } else {
            showFriendsWon(new ArrayList<FriendWon>(), 0);
        }
    }

    /**
     * StaticValues and TiersConfig both feed updateTicketInfo, which waits until it holds both.
     */
    public void onEventMainThread(StaticValues staticValues) {
        this.staticValues = staticValues;
        updateTicketInfo();
    }

    public void onEventMainThread(TiersConfig tiersConfig) {
        Logger.log("TicketsTab", "TiersConfigIQ arrived");
        this.tiersConfig = tiersConfig;
        updateTicketInfo();
    }

    public void onEventMainThread(BannersIQ event) {
        banners = event;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            XMPPService.requestTiersConfig();
            XMPPService.requestPoints();
            App.getDataBus().request(PrizeDrawStatus.class);
        }
    }
}

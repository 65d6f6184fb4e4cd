/*
 * Shows one list row per prize that can be collected, with a title built from the prize value and
 * date, and one button for each way the prize can be paid out. The constructor reads button
 * colours from two styles once, and styleButton later uses them to restyle buttons. getView binds
 * each recycled row: every payout button is either shown, tagged with its prize and wired to the
 * shared click listener, or hidden. A charity panel is filled from the prize's donation data,
 * using its colours, HTML text and Base64 logo.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.MyPrize;
import com.quadera.android.util.SettingsPrefs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CollectPrizeAdapter extends BaseListAdapter<MyPrize> {
	
    /**
     * Style resource ids. The constructor reads their button colours, and styleButton uses
     * whiteStyle for the text appearance.
     */
    private int blueStyle;
    private int whiteStyle;
	private View.OnClickListener clickListener;
	private SimpleDateFormat dateFormat;
	private DecimalFormat amountFormat;
	/**
	 * Single-colour tint lists read from the two styles. Both are null if reading either style
	 * threw, and then styleButton leaves buttons untouched.
	 */
	private ColorStateList blueColors, whiteColors;

	public CollectPrizeAdapter(Context mContext, View.OnClickListener clickListener) {
		super(mContext);
		this.clickListener = clickListener;
		dateFormat = new SimpleDateFormat("d MMMM yyyy");
		amountFormat = new DecimalFormat("###,###,###,###,###");
        blueStyle = R.style.Button_Blue;
        whiteStyle = R.style.Button_White;
        try {
            // Only colorButtonNormal is read from each style, and it falls back to white when the
            // style does not define it.
            int[] attrs = { R.attr.colorButtonNormal };
            TypedArray ta = mContext.obtainStyledAttributes(blueStyle, attrs);
            blueColors = new ColorStateList(new int[][] { new int[] { 0 } }, new int[] { ta.getColor(0, Color.WHITE) });
            // TypedArray instances are pooled and must be recycled before obtaining the next one.
            ta.recycle();
            ta = mContext.obtainStyledAttributes(whiteStyle, attrs);
            whiteColors = new ColorStateList(new int[][] { new int[] { 0 } }, new int[] { ta.getColor(0, Color.WHITE) });
            ta.recycle();
        } catch (Exception e) {
            blueColors = null;
            whiteColors = null;
        }
	}

    /**
     * Applies the white tint and the white text appearance, but only to AppCompatButton instances
     * and only when both tint lists were built.
     */
    private void styleButton(Button button) {
        if (button instanceof AppCompatButton) {
            if (blueColors != null && whiteColors != null) {
                ((AppCompatButton)button).setSupportBackgroundTintList(whiteColors);
                ((AppCompatButton)button).setTextAppearance(App.getInstance().getApplicationContext(), whiteStyle);
            }
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// Rows are recycled, so every branch below sets visibility explicitly; otherwise a row
		// could keep a button that belonged to an earlier prize.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_collect_prize, container, false);
		TextView title = ViewHolder.findCachedView(convertView, R.id.collectPrizeTitle);
		Button amazonButton = ViewHolder.findCachedView(convertView, R.id.collectPrizeAmazon);
		Button bankButton = ViewHolder.findCachedView(convertView, R.id.collectPrizeBank);
		Button manualButton = ViewHolder.findCachedView(convertView, R.id.collectPrizeManual);
		Button paypalButton = ViewHolder.findCachedView(convertView, R.id.collectPrizePaypal);
		Button giftVoucherButton = ViewHolder.findCachedView(convertView, R.id.collectPrizeGiftVoucher);
		Button charityButton = ViewHolder.findCachedView(convertView, R.id.btCollectPrizeDonate);
		View charityView = ViewHolder.findCachedView(convertView, R.id.llCollectPrizeDonate);
		TextView charityText = ViewHolder.findCachedView(convertView, R.id.tvCollectPrizeDonate);
		ImageView charityLogo = ViewHolder.findCachedView(convertView, R.id.ivCollectPrizeDonate);
		final MyPrize prize = getItem(position);

		// Fills in a missing country on the model item itself, from the saved registration
		// preference, defaulting to "gb".
		if (TextUtils.isEmpty(prize.getCountry()))
			prize.setCountry(SettingsPrefs.getStringPref("registration_prize_country", "gb"));
		
		// gift voucher button
		if (prize.getGiftVoucherPrize() != null) {
			giftVoucherButton.setVisibility(View.VISIBLE);
			giftVoucherButton.setOnClickListener(clickListener);
			// The tag carries the prize, so the one listener shared by all buttons can tell which
			// prize a click refers to.
			giftVoucherButton.setTag(prize);
			giftVoucherButton.setText(prize.getGiftVoucherPrize().getClaimLabel());
            styleButton(giftVoucherButton);
		} else {
			giftVoucherButton.setVisibility(View.GONE);
		}
		
		// amazon button
		if ("1".equals(prize.getAmazon())) {
			amazonButton.setVisibility(View.VISIBLE);
			amazonButton.setOnClickListener(clickListener);
			amazonButton.setTag(prize);
			amazonButton.setText(prize.getButtonText());
            styleButton(amazonButton);
		} else {
			amazonButton.setVisibility(View.GONE);
		}

		if ("1".equals(prize.getBank())) {
			bankButton.setVisibility(View.VISIBLE);
			bankButton.setOnClickListener(clickListener);
			bankButton.setTag(prize);
            styleButton(bankButton);
		} else {
			bankButton.setVisibility(View.GONE);
		}

		if ("1".equals(prize.getManual())) {
			manualButton.setVisibility(View.VISIBLE);
			manualButton.setOnClickListener(clickListener);
			manualButton.setTag(prize);
            styleButton(manualButton);
		} else {
			manualButton.setVisibility(View.GONE);
		}

		if ("1".equals(prize.getPayPal())) {
			paypalButton.setVisibility(View.VISIBLE);
			paypalButton.setOnClickListener(clickListener);
			paypalButton.setTag(prize);
            styleButton(paypalButton);
		} else {
			paypalButton.setVisibility(View.GONE);
		}
		
		if (prize.getDonation() != null) {
			charityView.setVisibility(View.VISIBLE);
			charityButton.setOnClickListener(clickListener);
			charityButton.setTag(prize);

			charityButton.setText(prize.getDonation().getDonateButtonText());

			// An empty state set matches every state, so the parsed colour is used whether the
			// button is pressed or not. Color.parseColor throws IllegalArgumentException on an
			// unparsable colour string.
			ColorStateList buttonColor = new ColorStateList(new int[][] { new int[0] },
					new int[] { Color.parseColor(prize.getDonation().getDonateButtonColor()) });
			charityButton.setTextColor(Color.parseColor(prize.getDonation().getDonateButtonTextColor()));
			ViewCompat.setBackgroundTintList(charityButton, buttonColor);

			charityText.setText(Html.fromHtml(prize.getDonation().getDonateCharityText()));

			// The logo arrives as Base64 text. If the bytes are not an image, decodeByteArray
			// returns null and the ImageView is cleared.
			byte[] data = Base64.decode(prize.getDonation().getDonateCharityLogo(), Base64.DEFAULT);
			charityLogo.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

		} else {
			charityView.setVisibility(View.GONE);
		}

		// The amount pattern groups digits in threes and has no fraction digits, so a currency "£"
		// with a value of 1234567 gives "£1,234,567".
		String prizeValue = prize.getCurrency() + amountFormat.format(prize.getValueNumber());
		// prize time is in seconds
		Date messageDate = new Date(Long.valueOf(prize.getTime()) * 1000L);
        title.setText(String.format(context.getString(R.string.collect_prize_item_text), prizeValue, dateFormat.format(messageDate)));

		return convertView;
	}
}

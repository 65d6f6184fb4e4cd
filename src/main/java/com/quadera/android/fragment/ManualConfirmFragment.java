/*
 * Confirmation screen after a claim with no product choice. onCreate reads the prize id and the
 * serialized MyPrize that ManualCollectFragment put in the arguments. onCreateView then rebuilds
 * the same highlighted amount-and-date subtitle from that MyPrize. The share button sends a "you
 * won" text.
 */
package com.quadera.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.model.MyPrize;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ManualConfirmFragment extends BaseFragment implements OnClickListener {

    private String prizeId;

    /**
     * Taken from the "collect_prize_item_key" argument. It stays null when ManualCollectFragment
     * never received its prize.
     */
    private MyPrize prize;

    private TextView subTitle;

    @Override
    public final void onClick(View view) {
        // Only the share button is wired; other ids are ignored.
        switch (view.getId()) {
            case R.id.btCollectManualShare:

                AppUtils.shareText(
                        getActivity(),
                        getString(R.string.quadera),
                        getString(R.string.share_text_you_won));

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set activity title
        getActivity().setTitle(R.string.collect_confirmation_title);

        if (getArguments() != null) {
            prizeId = getArguments().getString("collect_prize_id_key");
            // getSerializable gives back the MyPrize stored by ManualCollectFragment, cast back to
            // its type.
            prize = (MyPrize) getArguments().getSerializable("collect_prize_item_key");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_prize_manual_confirm, container,
                false);

        // button listener

        view.findViewById(R.id.btCollectManualShare).setOnClickListener(this);

        subTitle = (TextView) view.findViewById(R.id.tvCollectManualSubTitle);

        // Without a prize the subtitle keeps the text from the layout.
        if (prize == null) {
            return view;
        }

        // Same pattern as ManualCollectFragment, so the amount reads identically on both screens,
        // e.g. 1234567 becomes "1,234,567" in an English locale.
        DecimalFormat formatter = new DecimalFormat("###,###,###,###,###");
        String amount = prize.getCurrency() + formatter.format(prize.getValueNumber());

        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        // Seconds are converted to milliseconds for Date, exactly as on the collect screen.
        Date date = new Date(Long.valueOf(prize.getTime()) * 1000);

        // The formatted sentence is passed together with the amount substring to highlight and the
        // colour.
        ViewUtils
                .setHighlightedText(
                        subTitle,
                        String.format(
                                getString(R.string.collect_manual_sub_header),
                                amount, sdf.format(date)),
                        amount, getResources().getColor(R.color.yellow_600));

        return view;

    }
}

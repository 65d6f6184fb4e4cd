/*
 * Lists the products a gift voucher prize can be exchanged for and sends the user's choice to the
 * server. onCreate reads the prize id from the arguments, and onCreateView finds the header,
 * footer and row container. onEventMainThread then fills those views from the matching MyPrize of
 * a PrizeDrawStatus. Tapping a product opens a confirmation dialog that carries the product id,
 * and its positive answer reaches onPositiveClick, which starts XMPPService.claimPrize with this
 * fragment as the callback. On the UI thread, onSuccess moves on to GiftVoucherConfirmFragment and
 * onError shows a toast; both first hide the progress dialog.
 */
package com.quadera.android.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.AppConstants.DialogType;
import com.quadera.android.R;
import com.quadera.android.activity.CollectPrizeDetails;
import com.quadera.android.base.BackgroundTask.ResultCallback;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.GiftVoucherPrize;
import com.quadera.android.model.GiftVoucherProduct;
import com.quadera.android.model.MyPrize;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.util.MediaCache;
import com.quadera.android.view.DialogInsideFragment;
import com.quadera.android.view.DialogInsideFragment.DialogCallback;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Allows to redeem a {@link com.quadera.android.model.GiftVoucherPrize}.
 */

public final class GiftVoucherCollectFragment extends BaseFragment implements OnClickListener,
        ResultCallback, DialogCallback {

    /**
     * Filled from the prize's HTML header and footer, but only when those are non-empty. Otherwise
     * the text from the layout stays.
     */
    private TextView header, footer;

    /**
     * Holds one inflated row per product. Its child count is also the guard that keeps
     * onEventMainThread from adding the rows a second time.
     */
    private LinearLayout container;

    /**
     * Read from the "collect_prize_id_key" argument in onCreate. It is matched against MyPrize ids
     * and sent as the first claim argument, and it stays null when the fragment has no arguments.
     */
    private String collectPrizeId;

    /**
     * Cancelling the confirmation dialog sends nothing and leaves the product list as it is, so
     * another product can be picked.
     */
    @Override
    public final void onNegativeClick(DialogType dialogType) {

    }

    @Override
    public final void onPositiveClick(DialogType dialogType, Bundle extras) {
        // Only the product confirmation dialog is handled here; any other dialog type is ignored.
        switch (dialogType) {
            case CONFIRM_SELECT_GIFT_VOUCHER_PRODUCT:

                // The progress dialog is shown before the request and hidden again in onSuccess or
                // onError. The product id comes from the bundle built in onClick, with an empty
                // string if the key is missing. The literal "60" is passed through unchanged.
                ProgressDialogFragment
                        .showProgress(
                                (BaseTitleActivity) getActivity(),
                                getString(R.string.collect_prize_claim_in_progress));

                // tell the server which product the user has chosen
                XMPPService.claimPrize(collectPrizeId, "60",
                        extras.getString("prize_product_id", ""), this);

                break;
        }
    }

    @Override
    public final void onError(Exception exception) {
        // The callback is moved onto the UI thread with runOnUiThread. If the fragment has no
        // activity by then, nothing is shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    // After the toast, the product list is still on screen, so the user can tap a
                    // product and send the claim again.
                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());
                    Toast.makeText(App.getInstance(),
                            getString(R.string.collect_prize_claim_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public final void onSuccess(Object object) {
        // Same pattern as onError: the work happens only while an activity is attached, and it
        // runs on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public final void run() {

                    // The cast requires the host activity to be a CollectPrizeDetails, since that
                    // class provides showFragment.
                    ProgressDialogFragment.hideProgress((BaseTitleActivity) getActivity());

                    // replace current fragment with the confirmation fragment
                    ((CollectPrizeDetails) getActivity())
                            .showFragment(new GiftVoucherConfirmFragment(),
                                    "collect_prize_gift_voucher_confirm");

                    // close the keyboard if open
                    View currentFocus = getActivity().getCurrentFocus();
                    // The keyboard is hidden through the window token of whichever view has focus.
                    // With no focused view there is nothing to close.
                    if (currentFocus != null) {
                        ((InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                currentFocus.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    @Override
    public final void onClick(View view) {
        // The image and the text button of a row share one handler. Each carries its
        // GiftVoucherProduct as a tag, set in onEventMainThread.
        switch (view.getId()) {
            case R.id.btImageGiftVoucherProductCollect:
            case R.id.btTextGiftVoucherProductCollect:

                // show confirmation dialog

                GiftVoucherProduct item = (GiftVoucherProduct) view.getTag();

                // The product id travels through the dialog as extras under "prize_product_id".
                // onPositiveClick reads it back under the same key.
                Bundle bundle = new Bundle();
                bundle.putString("prize_product_id", item.getId());

                // The product name is inserted into the confirmation text with Locale.ENGLISH
                // formatting. The dialog type lets onPositiveClick recognise the answer.
                DialogInsideFragment.showMessageDialog(
                        this, null,
                        String.format(
                                Locale.ENGLISH,
                                App.getInstance()
                                        .getString(
                                                R.string.collect_gift_voucher_confirm_claim_text),
                                item.getName()), getString(R.string.yes),
                        getString(R.string.cancel),
                        DialogType.CONFIRM_SELECT_GIFT_VOUCHER_PRODUCT, bundle);

                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The title is set as soon as the fragment is created, before any content arrives.
        super.onCreate(savedInstanceState);

        // set activity title
        getActivity().setTitle(R.string.collect_gift_voucher_title);

        // Without arguments collectPrizeId stays null, so no MyPrize will match in
        // onEventMainThread and the list stays empty.
        if (getArguments() != null) {
            collectPrizeId = getArguments().getString("collect_prize_id_key");
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the parent. The fields are assigned here,
        // so onEventMainThread relies on this having run first.
        View view = inflater.inflate(R.layout.fragment_collect_prize_gift_voucher, container,
                false);

        header = (TextView) view.findViewById(R.id.tvGiftVoucherHeader);
        footer = (TextView) view.findViewById(R.id.tvGiftVoucherFooter);
        // The "this." prefix is needed because the container parameter hides the field of the same
        // name.
        this.container = (LinearLayout) view.findViewById(R.id.llGiftVoucherContainer);

        return view;

    }

    /**
     * Finds the MyPrize whose id equals collectPrizeId and builds one row per product from it. If
     * the status holds no prizes at all, the activity is finished.
     */
    public final void onEventMainThread(PrizeDrawStatus prizeDrawStatus) {

        // Once rows exist, every later status event returns here. The list is built once per view,
        // and the header and footer are not refreshed either.
        if (this.container.getChildCount() > 0) {
            return;
        }

        // A non-empty prize list with no matching id falls through the loop and leaves the views
        // unchanged.
        if (prizeDrawStatus.getMyPrizes().size() > 0) {

            // get prize object which matches given id
            for (MyPrize myPrize : prizeDrawStatus.getMyPrizes()) {
                // Only the first matching prize is used, because of the return at the end of this
                // block.
                if (myPrize.getId().equals(collectPrizeId)) {

                    final GiftVoucherPrize giftVoucherPrize = myPrize.getGiftVoucherPrize();

                    // Header and footer are HTML strings, rendered through Html.fromHtml.
                    if (!TextUtils.isEmpty(giftVoucherPrize.getHeader())) {
                        header.setText(Html.fromHtml(giftVoucherPrize.getHeader()));
                    }

                    if (!TextUtils.isEmpty(giftVoucherPrize.getFooter())) {
                        footer.setText(Html.fromHtml(giftVoucherPrize.getFooter()));
                    }

                    // Built from the fragment's context so each row is inflated with the
                    // fragment's theme.
                    LayoutInflater inflater = LayoutInflater.from(getContext());

                    // items
                    ArrayList<GiftVoucherProduct> giftVoucherProducts = giftVoucherPrize
                            .getGiftVoucherProducts();

                    // A null product list leaves only the header and footer. Otherwise
                    // Collections.sort orders the prize's own list in place by
                    // GiftVoucherProduct's natural ordering, so the rows follow that order.
                    if (giftVoucherProducts != null) {

                        // sort products

                        Collections.sort(giftVoucherProducts);

                        // load views with content

                        for (GiftVoucherProduct p : giftVoucherProducts) {

                            // Passing the container as parent gives the row its layout parameters.
                            // With attachToRoot false, the row is added explicitly at the end of
                            // the loop.
                            LinearLayout itemLayout = (LinearLayout) inflater.inflate(
                                    R.layout.list_item_gift_voucher_product, this.container, false);

                            TextView description = (TextView) itemLayout
                                    .findViewById(R.id.tvGiftVoucherProductDescription);
                            // The description is rendered from HTML, and LinkMovementMethod makes
                            // any links in it tappable.
                            description.setText(Html.fromHtml(p.getDescription()));
                            description.setMovementMethod(LinkMovementMethod.getInstance());

                            ImageView imageBt = (ImageView) itemLayout
                                    .findViewById(R.id.btImageGiftVoucherProductCollect);
                            View collectView = itemLayout
                                    .findViewById(R.id.cvGiftVoucherProductCollect);
                            Button collectButton = (Button) itemLayout
                                    .findViewById(R.id.btTextGiftVoucherProductCollect);

                            // Both clickable views carry the product so onClick can recover it
                            // from whichever one was tapped.
                            imageBt.setTag(p);
                            collectButton.setTag(p);

                            imageBt.setOnClickListener(this);
                            collectButton.setOnClickListener(this);

                            // check if the product logo has been downloaded

                            File file = MediaCache.getDonationFile(p.getLogoUrl());

                            // Each row shows exactly one of the two: the cached logo inside
                            // collectView, or the text button. For example, a product whose logo
                            // file exists shows only the image, while one without it shows a
                            // button labelled with the product name.
                            if (file.exists()) {
                                collectButton.setVisibility(View.GONE);
                                collectView.setVisibility(View.VISIBLE);

                                // The cached file is decoded synchronously on the main thread,
                                // once for each row that has a logo.
                                imageBt.setImageBitmap(BitmapFactory.decodeFile(file
                                        .getAbsolutePath()));
                            } else {
                                collectButton.setVisibility(View.VISIBLE);
                                collectView.setVisibility(View.GONE);

                                collectButton.setText(p.getName());
                            }

                            // The row is added only after it is fully set up. Adding it is also
                            // what trips the child-count guard on later events.
                            this.container.addView(itemLayout);
                        }
                    }

                    // Returns after the matching prize, so the else branch is reached only when
                    // there are no prizes at all.
                    return;
                }
            }
        } else {
            // if we have no prizes, then just finish the activity
            getActivity().finish();
        }
    }

}

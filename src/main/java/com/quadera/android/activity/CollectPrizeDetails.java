/*
 * Hosts one prize-collection form, chosen by the collect_prize_type_key extra, and passes the
 * collect_prize_id_key extra to it as a fragment argument. Types 0 to 5 map to the Amazon, bank,
 * manual, donate, PayPal and gift voucher forms, and any other value falls back to Amazon. Back
 * closes the whole activity while any confirm-tagged fragment is present, and otherwise uses the
 * default back handling.
 */
package com.quadera.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.CollectPrizeAmazonFragment;
import com.quadera.android.fragment.CollectPrizeBankFragment;
import com.quadera.android.fragment.CollectPrizeDonateFragment;
import com.quadera.android.fragment.GiftVoucherCollectFragment;
import com.quadera.android.fragment.ManualCollectFragment;
import com.quadera.android.fragment.PaypalCollectFragment;

public class CollectPrizeDetails extends BaseTitleActivity {
    @Override
    public void onBackPressed() {
        // Each confirm tag is the matching form's tag with a _confirm suffix, for example
        // collect_prize_tree and collect_prize_tree_confirm. Finding any one of the six is enough
        // to finish.
        if (getSupportFragmentManager().findFragmentByTag("collect_prize_bank_confirm") != null ||
                getSupportFragmentManager().findFragmentByTag("collect_prize_amazon_confirm") != null ||
                getSupportFragmentManager().findFragmentByTag("collect_prize_manual_confirm") != null||
                getSupportFragmentManager().findFragmentByTag("collect_prize_tree_confirm") != null ||
                getSupportFragmentManager().findFragmentByTag("collect_prize_paypal_confirm") != null ||
                getSupportFragmentManager().findFragmentByTag("collect_prize_gift_voucher_confirm") != null) {

            finish(); // we are in confirmation mode, so finish the collect prize activity instead of just removing the fragment.

        } else {

            super.onBackPressed();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_prize_details);

        // Register the toolbar as the app's ActionBar:
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(tb);

        refreshActionBar();

        // A missing type reads as 0, which gives the Amazon form; a missing id is passed on as a
        // null argument.
        int collectPrizeType = getIntent().getIntExtra("collect_prize_type_key", 0);
        String giftId = getIntent().getStringExtra("collect_prize_id_key");

        // Forms are added only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            switch (collectPrizeType) {
                case 0:
                    showAmazonFragment(giftId);
                    break;
                case 1:
                    CollectPrizeBankFragment bankFrag = new CollectPrizeBankFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("collect_prize_id_key", giftId);
                    bankFrag.setArguments(arguments);

                    // commitAllowingStateLoss does not throw if the state was already saved, at
                    // the cost that the transaction may be lost on restore; every form below is
                    // added the same way.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, bankFrag, "collect_prize_bank")
                            .commitAllowingStateLoss();
                    break;
                case 2:
                    ManualCollectFragment manualFrag = new ManualCollectFragment();
                    arguments = new Bundle();
                    arguments.putString("collect_prize_id_key", giftId);
                    manualFrag.setArguments(arguments);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, manualFrag, "collect_prize_manual")
                            .commitAllowingStateLoss();
                    break;
                case 3:
                    CollectPrizeDonateFragment donateFrag = new CollectPrizeDonateFragment();
                    arguments = new Bundle();
                    arguments.putString("collect_prize_id_key", giftId);
                    donateFrag.setArguments(arguments);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, donateFrag, "collect_prize_tree")
                            .commitAllowingStateLoss();
                    break;
                case 4:
                    PaypalCollectFragment paypalFrag = new PaypalCollectFragment();
                    arguments = new Bundle();
                    arguments.putString("collect_prize_id_key", giftId);
                    paypalFrag.setArguments(arguments);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, paypalFrag, "collect_prize_paypal")
                            .commitAllowingStateLoss();
                    break;
                case 5:
                    GiftVoucherCollectFragment giftVoucherFrag = new GiftVoucherCollectFragment();
                    arguments = new Bundle();
                    arguments.putString("collect_prize_id_key", giftId);
                    giftVoucherFrag.setArguments(arguments);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, giftVoucherFrag, "collect_prize_gift_voucher")
                            .commitAllowingStateLoss();
                    break;
                default:
                    // Unknown types get the same Amazon form as type 0.
                    showAmazonFragment(giftId);
                    break;
            }
        }
    }

    /**
     * Uses the same argument key and container as the other forms, under the tag
     * collect_prize_amazon.
     */
    private void showAmazonFragment(String giftId) {
        Fragment amazonFragment = new CollectPrizeAmazonFragment();
        Bundle arguments = new Bundle();
        arguments.putString("collect_prize_id_key", giftId);
        amazonFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, amazonFragment, "collect_prize_amazon")
                .commitAllowingStateLoss();
    }
}

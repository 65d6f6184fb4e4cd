package com.quadera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.TestSupport;
import com.quadera.android.fragment.TicketsFragmentTest;
import com.quadera.android.model.Points;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.server.Draws;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectPrizeTest {

	private static Intent started(Class<?> type) throws Exception {
		Intent[] found = new Intent[1];
		TestSupport.waitFor(type.getSimpleName(), () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			found[0] = next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : found[0];
			return found[0] != null;
		});
		return found[0];
	}

	/** The user wins the stand-in's draw (once per slot of prize) and comes back to the Tickets tab: Home opens SplashWon. */
	private static Intent win(String phone, String[] prize) throws Exception {
		Home home = TicketsFragmentTest.openTickets(phone);
		TestSupport.waitFor("the points", () -> App.getEventBus().getStickyEvent(Points.class) != null);
		for (int i = 0; i < prize.length; i++) {
			prize[i] = Draws.wonBy(TestSupport.servers(), phone);
		}
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(1);
		((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(2);
		TextView youWon = (TextView) home.findViewById(R.id.layoutYouWon).findViewById(R.id.tvYouWonMessage);
		TestSupport.waitFor("the You-won panel", () -> "You won GBP1000!".equals(youWon.getText().toString()));
		return started(SplashWon.class);
	}

	@Test
	public void wonDrawOpensSplashWonAndIsMarkedSeen() throws Exception {
		String[] prize = new String[1];
		Intent splash = win("+447700900201", prize);
		TestSupport.waitFor("the prize marked seen", () -> " seen".equals(Draws.collectedWith(TestSupport.servers(), prize[0])));
		SplashWon won = Robolectric.buildActivity(SplashWon.class, splash).setup().get();
		assertTrue(((TextView) won.findViewById(R.id.tvYouWonMessage)).getText().toString().contains("GBP1000"));
		won.findViewById(R.id.btYouWonColect).performClick();
		assertNotNull(started(CollectPrizeDraw.class));
	}

	@Test
	public void claimsAreCheckedByTheFormsAndABankClaimIsCollected() throws Exception {
		String[] prize = new String[1];
		win("+447700900202", prize);
		CollectPrizeDraw draw = Robolectric.buildActivity(CollectPrizeDraw.class).setup().get();
		ListView prizes = (ListView) draw.findViewById(R.id.lvCollectPrizes);
		TestSupport.waitFor("the prize list", () -> prizes.getChildCount() == 1);
		assertEquals("GBP1,000 won on " + new SimpleDateFormat("d MMMM yyyy").format(new Date()),
				((TextView) prizes.getChildAt(0).findViewById(R.id.collectPrizeTitle)).getText().toString());

		prizes.getChildAt(0).findViewById(R.id.collectPrizePaypal).performClick();
		CollectPrizeDetails paypal = Robolectric.buildActivity(CollectPrizeDetails.class, started(CollectPrizeDetails.class)).setup().get();
		paypal.findViewById(R.id.btPaypalYes).performClick();
		((EditText) paypal.findViewById(R.id.etPaypalEmail)).setText("winner.example.com");
		((EditText) paypal.findViewById(R.id.etPaypalEmailConfirm)).setText("winner.example.com");
		paypal.findViewById(R.id.btPaypalConfirm).performClick();
		assertNotNull(((EditText) paypal.findViewById(R.id.etPaypalEmail)).getError());

		prizes.getChildAt(0).findViewById(R.id.collectPrizeBank).performClick();
		CollectPrizeDetails bank = Robolectric.buildActivity(CollectPrizeDetails.class, started(CollectPrizeDetails.class)).setup().get();
		LinearLayout fields = (LinearLayout) bank.findViewById(R.id.layoutWithFields);
		TestSupport.waitFor("the bank fields", () -> fields.getChildCount() == 2);
		((EditText) fields.getChildAt(1)).setText("12345678");
		bank.findViewById(R.id.btCollectBankSend).performClick();
		assertNotNull(((EditText) fields.getChildAt(0)).getError());
		assertNull(bank.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals("", Draws.collectedWith(TestSupport.servers(), prize[0]).replace(" seen", ""));

		((EditText) fields.getChildAt(0)).setText("123456");
		bank.findViewById(R.id.btCollectBankSend).performClick();
		TestSupport.waitFor("the confirm dialog", () -> bank.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = ((DialogFragment) bank.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		((CheckBox) dialog.findViewById(R.id.cbDialogBankChecked)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.cbDialogBankWorkingDays)).setChecked(true);
		dialog.findViewById(R.id.ok).performClick();
		TestSupport.waitFor("the confirmation", () -> bank.getSupportFragmentManager().findFragmentByTag("collect_prize_bank_confirm") != null);
		assertEquals("20 seen", Draws.collectedWith(TestSupport.servers(), prize[0]));
		TestSupport.waitFor("the prize shown collected", () -> App.getEventBus().getStickyEvent(PrizeDrawStatus.class).getMyPrizes().isEmpty());
	}

	/** Chooses a way to collect the first of the prizes left in the list. */
	private static CollectPrizeDetails collect(CollectPrizeDraw draw, int left, int button) throws Exception {
		ListView prizes = (ListView) draw.findViewById(R.id.lvCollectPrizes);
		TestSupport.waitFor(left + " prizes", () -> prizes.getAdapter().getCount() == left);
		prizes.getAdapter().getView(0, null, prizes).findViewById(button).performClick();
		return Robolectric.buildActivity(CollectPrizeDetails.class, started(CollectPrizeDetails.class)).setup().get();
	}

	private static void confirmed(CollectPrizeDetails details, String tag) throws Exception {
		TestSupport.waitFor(tag, () -> details.getSupportFragmentManager().findFragmentByTag(tag) != null);
	}

	private static String text(CollectPrizeDetails details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void amazonAndManualClaimsAreConfirmed() throws Exception {
		String[] prize = new String[2];
		win("+447700900203", prize);
		CollectPrizeDraw draw = Robolectric.buildActivity(CollectPrizeDraw.class).setup().get();

		CollectPrizeDetails amazon = collect(draw, 2, R.id.collectPrizeAmazon);
		amazon.findViewById(R.id.btCollectAmazonSend).performClick();
		confirmed(amazon, "collect_prize_amazon_confirm");
		assertEquals("Your Amazon voucher worth 1000 GBP is on its way", text(amazon, R.id.tvCollectAmaznonConfirmBody));
		assertEquals("10 seen", Draws.collectedWith(TestSupport.servers(), prize[0]));

		CollectPrizeDetails manual = collect(draw, 1, R.id.collectPrizeManual);
		manual.findViewById(R.id.btCollectManualSend).performClick();
		confirmed(manual, "collect_prize_manual_confirm");
		assertEquals("30 seen", Draws.collectedWith(TestSupport.servers(), prize[1]));
	}

	@Test
	public void aDonationNeedsAValidEmailAndAGiftVoucherGoesToTheChosenProduct() throws Exception {
		String[] prize = new String[2];
		win("+447700900204", prize);
		CollectPrizeDraw draw = Robolectric.buildActivity(CollectPrizeDraw.class).setup().get();

		CollectPrizeDetails donate = collect(draw, 2, R.id.btCollectPrizeDonate);
		TestSupport.waitFor("the charity", () -> "Donate to Children's Hospital Trust".equals(text(donate, R.id.tvDonateTitle)));
		EditText email = (EditText) donate.findViewById(R.id.etDonateConfirm);
		email.setText("winner.example.com");
		donate.findViewById(R.id.btDonateDonate).performClick();
		assertNotNull(email.getError());
		email.setText("winner@example.com");
		donate.findViewById(R.id.btDonateDonate).performClick();
		confirmed(donate, "collect_prize_tree_confirm");
		assertEquals("Children's Hospital Trust thanks you for 1000 GBP", text(donate, R.id.tvDonateConfirm));
		assertEquals("40:winner@example.com seen", Draws.collectedWith(TestSupport.servers(), prize[0]));

		CollectPrizeDetails gift = collect(draw, 1, R.id.collectPrizeGiftVoucher);
		LinearLayout products = (LinearLayout) gift.findViewById(R.id.llGiftVoucherContainer);
		TestSupport.waitFor("the products", () -> products.getChildCount() == 2);
		View product = products.getChildAt(1).findViewById(R.id.btTextGiftVoucherProductCollect);
		assertTrue(product.isShown());
		product.performClick();
		String tag = "ALERT_DIALOG_FRAGMENT_CONFIRM_SELECT_GIFT_VOUCHER_PRODUCT";
		TestSupport.waitFor("the confirm dialog", () -> gift.getSupportFragmentManager().findFragmentByTag(tag) != null);
		AlertDialog confirm = (AlertDialog) ((DialogFragment) gift.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		assertEquals("Claim your prize as Cinema tickets for two?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		confirmed(gift, "collect_prize_gift_voucher_confirm");
		assertEquals("60:cinema seen", Draws.collectedWith(TestSupport.servers(), prize[1]));
	}
}

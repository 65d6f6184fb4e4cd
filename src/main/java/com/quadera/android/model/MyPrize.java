/*
 * Serializable record of one prize won, holding its identity, value, currency and period plus the
 * payout options and the texts for the collect screens. The constructor stores the plain fields
 * and then fills the collect texts from string resources. It needs App.getInstance() to return a
 * live instance, so construction depends on the running app. Donation, gift voucher and bank
 * details are not constructor arguments and are attached later through their setters.
 * getValueNumber gives a safe integer view of the textual value.
 */
package com.quadera.android.model;

import com.quadera.android.App;
import com.quadera.android.R;

import java.io.Serializable;

public class MyPrize implements Serializable {

	/**
	 * Fixed so prizes serialized earlier stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1766327708689652459L;
	private String amazon;
	private String bank;
	/**
	 * Not set by the constructor; it stays null until setBankDetails is called.
	 */
	private BankDetails bank_details;
	private String button_text;
	private String boilerplate_text;
	private String collect_title;
	private String collect_body;
	private String collect_confirm;
	private String collect_subtitle;
	private String country;
	private String currency;
	private Donation donation;
	/**
	 * Like donation and bank_details, this stays null unless setGiftVoucherPrize is called.
	 */
	private GiftVoucherPrize gift_voucher_prize;
	private String id;
	private String manual;
	private String paypal;
	private String periodkey;
	private String text;
	private String time;
	private String type;
	private String value;

	/**
	 * All arguments are stored as given through the setters. The six collect texts are first set
	 * to "" and then replaced by the Amazon-specific resource strings, so every new prize starts
	 * with the Amazon collect wording. Callers that want other wording must overwrite it with the
	 * matching setters after construction.
	 */
	public MyPrize(String id, String type, String value, String currency,
			String time, String periodkey, String text, String manual,
			String amazon, String bank, String paypal, String country) {
		this.button_text = "";
		this.boilerplate_text = "";
		this.collect_title = "";
		this.collect_body = "";
		// Cleared explicitly; a donation offer can only be attached afterwards through
		// setDonation.
		this.donation = null;
		this.collect_confirm = "";
		this.collect_subtitle = "";
		setId(id);
		setType(type);
		setValue(value);
		setCurrency(currency);
		setTime(time);
		setPeriodkey(periodkey);
		setText(text);
		setManual(manual);
		setAmazon(amazon);
		setBank(bank);
		setPayPal(paypal);
		setCountry(country);
		// Resolved in the current app locale when the object is built; the text is stored and does
		// not follow later locale changes.
		this.button_text = App.getInstance().getResources().getString(R.string.collect_prize_amazon);
		this.boilerplate_text = App.getInstance().getResources().getString(R.string.collect_prize_footer);
		this.collect_title = App.getInstance().getResources().getString(R.string.collect_amazon_title);
		this.collect_body = App.getInstance().getResources().getString(R.string.collect_amazon_body);
		this.collect_confirm = App.getInstance().getResources().getString(R.string.collect_amazon_confirm_body);
		this.collect_subtitle = App.getInstance().getResources().getString(R.string.collect_amazon_subtitle);
	}

	public String getAmazon() {
		return amazon;
	}

	public String getBank() {
		return bank;
	}
	
	public BankDetails getBankDetails(){
		return bank_details;
	}

	public String getBoilerplateText() {
		return boilerplate_text;
	}

	public String getButtonText() {
		return button_text;
	}

	public String getCollectBody() {
		return collect_body;
	}

	public String getCollectConfirm() {
		return collect_confirm;
	}

	public String getCollectSubtitle() {
		return collect_subtitle;
	}

	public String getCollectTitle() {
		return collect_title;
	}

	public String getCountry() {
		return country;
	}

	public String getCurrency() {
		return currency;
	}
	
	public Donation getDonation(){
		return donation;
	}

	public GiftVoucherPrize getGiftVoucherPrize() {
		return gift_voucher_prize;
	}

	public String getId() {
		return id;
	}

	public String getManual() {
		return manual;
	}

	public String getPayPal() {
		return paypal;
	}

	public String getPeriodkey() {
		return periodkey;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Parses value as a base-10 int and returns 0 when parsing fails. For example, "25" gives 25,
	 * while "12.50", "" and null (Integer.valueOf throws NumberFormatException for null) all give
	 * 0. This means a real value of zero cannot be told apart from one that could not be parsed.
	 */
	public int getValueNumber() {
		int res = 0;
		try {
			res = Integer.valueOf(this.value);
		} catch (NumberFormatException e) {
		}
		return res;
	}

	public void setAmazon(String amazon) {
		this.amazon = amazon;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}
	
	public void setBankDetails(BankDetails bank_details){
		this.bank_details = bank_details;
	}

	public void setBoilerplateText(String v) {
		this.boilerplate_text = v;
	}

	public void setButtonText(String v) {
		this.button_text = v;
	}

	public void setCollectBody(String v) {
		this.collect_body = v;
	}

	public void setCollectConfirm(String v) {
		this.collect_confirm = v;
	}

	public void setCollectSubtitle(String v) {
		this.collect_subtitle = v;
	}

	public void setCollectTitle(String v) {
		this.collect_title = v;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public void setDonation(Donation donation){
		this.donation = donation;
	}

	public void setGiftVoucherPrize(GiftVoucherPrize gift_voucher_prize) {
		this.gift_voucher_prize = gift_voucher_prize;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManual(String manual) {
		this.manual = manual;
	}

	public void setPayPal(String paypal) {
		this.paypal = paypal;
	}

	public void setPeriodkey(String periodkey) {
		this.periodkey = periodkey;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

package com.quadera.android.model;

import java.io.Serializable;

public class TiersConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String currency;
	private String currencySign;
	private String mainNumber;
	private String mainValue;
	private String secNumber;
	private String secValue;
	private String loyaltyNumber;
	private String loyaltyValue;
	private String winnersNumber;
	private String winnersValue;
	private String advLevel;
	private String quaderaStart;

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrencySign() {
		return currencySign;
	}

	public void setCurrencySign(String currencySign) {
		this.currencySign = currencySign;
	}

	public String getMainNumber() {
		return mainNumber;
	}

	public int getMainNumberInt() {
		return toInt(mainNumber);
	}

	public void setMainNumber(String mainNumber) {
		this.mainNumber = mainNumber;
	}

	public int getMainValueInt() {
		return toInt(mainValue);
	}

	public void setMainValue(String mainValue) {
		this.mainValue = mainValue;
	}

	public String getSecNumber() {
		return secNumber;
	}

	public int getSecNumberInt() {
		return toInt(secNumber);
	}

	public void setSecNumber(String secNumber) {
		this.secNumber = secNumber;
	}

	public int getSecValueInt() {
		return toInt(secValue);
	}

	public void setSecValue(String secValue) {
		this.secValue = secValue;
	}

	public String getLoyaltyNumber() {
		return loyaltyNumber;
	}

	public int getLoyaltyNumberInt() {
		return toInt(loyaltyNumber);
	}

	public void setLoyaltyNumber(String loyaltyNumber) {
		this.loyaltyNumber = loyaltyNumber;
	}

	public int getLoyaltyValueInt() {
		return toInt(loyaltyValue);
	}

	public void setLoyaltyValue(String loyaltyValue) {
		this.loyaltyValue = loyaltyValue;
	}

	public String getWinnersNumber() {
		return winnersNumber;
	}

	public void setWinnersNumber(String winnersNumber) {
		this.winnersNumber = winnersNumber;
	}

	public int getWinnersValue() {
		return toInt(winnersValue);
	}

	public void setWinnersValue(String winnersValue) {
		this.winnersValue = winnersValue;
	}

	public void setAdvLevel(String advLevel) {
		this.advLevel = advLevel;
	}

	public String getQuaderaStart() {
		return quaderaStart;
	}

	public void setQuaderaStart(String quaderaStart) {
		this.quaderaStart = quaderaStart;
	}
}

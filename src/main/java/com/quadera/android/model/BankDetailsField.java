package com.quadera.android.model;

import java.io.Serializable;

public class BankDetailsField implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String name;
	private final String label;
	private final String placeholder;
	private final String pattern;
	private final Integer minLength;
	private final Integer maxLength;
	private final BankDetailsFieldType type;
	private String country;
	private String value;

	public enum BankDetailsFieldType {TEXT, NUMBER, EMAIL}

	public BankDetailsField(String name, String label, String placeholder, String pattern, Integer minLength, Integer maxLength, BankDetailsFieldType type) {
		this.name = name;
		this.label = label;
		this.placeholder = placeholder;
		this.pattern = pattern;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getPattern() {
		return pattern;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public BankDetailsFieldType getType() {
		return type;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

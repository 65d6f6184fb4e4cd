package com.quadera.android.model;

import java.io.Serializable;

public class BankDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private String header;
	private String footer;
	private BankDetailsFields fields;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public BankDetailsFields getFields() {
		return fields;
	}

	public void setFields(BankDetailsFields fields) {
		this.fields = fields;
	}
}

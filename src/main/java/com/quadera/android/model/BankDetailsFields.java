package com.quadera.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BankDetailsFields implements Serializable {

	private static final long serialVersionUID = 1L;
	private final ArrayList<BankDetailsField> bankDetailsFields;

	public BankDetailsFields() {
		this(new ArrayList<BankDetailsField>());
	}

	public BankDetailsFields(ArrayList<BankDetailsField> bankDetailsFields) {
		this.bankDetailsFields = bankDetailsFields;
	}

	public ArrayList<BankDetailsField> getBankDetailsFields() {
		return bankDetailsFields;
	}
}

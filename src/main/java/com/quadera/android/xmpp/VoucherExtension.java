/*
 * Voucher extension element x in the quadera:voucher namespace. Its package-private code field is
 * filled by VoucherExtensionProvider and defaults to "".
 */
package com.quadera.android.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Represents the voucher code for client
 */
public final class VoucherExtension implements ExtensionElement {

	String code = "";

	public VoucherExtension() {
	}

	@Override
	public final String getElementName() {
		return "x";
	}

	@Override
	public final String getNamespace() {
		return "quadera:voucher";
	}

	@Override
	public final CharSequence toXML() {
		return null;
	}

}

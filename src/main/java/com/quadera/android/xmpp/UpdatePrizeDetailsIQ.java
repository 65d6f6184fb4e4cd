/*
 * Carries a prize-details update in the quadera:update_prize_details namespace. The protected
 * constructor builds a set request to the XMPP domain with a prize id, a status code and an
 * optional payload. The public constructor builds the result form that
 * UpdatePrizeDetailsResultProvider returns, holding a success flag and an error description.
 * Serialisation writes id and status, then a payload element chosen by status.
 */
package com.quadera.android.xmpp;

import com.quadera.android.model.BankDetailsField;
import com.quadera.android.model.BankDetailsFields;
import com.quadera.android.util.SettingsPrefs;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public final class UpdatePrizeDetailsIQ extends IQ {

	private String prizeId;
	private String status;
	public Serializable payload;

	boolean success;
	String errorDescription;

	protected UpdatePrizeDetailsIQ(String prizeId, String status, Serializable payload) {
		super("query", "quadera:update_prize_details");

		// Only "10" through "60" in steps of ten are accepted. Any other value, including null,
		// throws before any field is set.
		if (!"10".equals(status) && !"20".equals(status) && !"30".equals(status) && !"40".equals(status)
				&& !"50".equals(status) && !"60".equals(status)) {
			throw new IllegalArgumentException("Prize Status must be one of supported types.");
		} else {
			setType(Type.set);
			// If the preference is absent, the recipient falls back to "xmpp.example".
			setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
			this.status = status;
			this.prizeId = prizeId;
			this.payload = payload;
		}
	}

	public UpdatePrizeDetailsIQ(boolean success, String errorDescription) {
		super("query", "quadera:update_prize_details");
		setFrom(SettingsPrefs.getFullJid());
		this.success = success;
		this.errorDescription = errorDescription;
	}

	/*
	 * @see IQ#getIQChildElementBuilder(IQChildElementXmlStringBuilder)
	 */
	@Override
	protected final IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder sb) {
		sb.rightAngleBracket();
		sb.element("id", this.prizeId);
		sb.element("status", this.status);
		if (this.payload != null) {
			// Statuses 40, 50 and 60 need a String payload and status 20 needs a
			// BankDetailsFields, or the cast throws. Statuses 10 and 30 write no payload element.
			if ("40".equals(this.status) || "50".equals(this.status)) { // email
				sb.element("email", (String) this.payload);
			} else if ("60".equals(this.status)) { // product_id
				sb.element("product_id", (String) this.payload);
			} else if ("20".equals(this.status)) { // bank_details
				sb.openElement("bank_details");
				// Each bank field becomes an item element with a name attribute and an escaped
				// value as text.
				for (BankDetailsField element : ((BankDetailsFields) this.payload).getBankDetailsFields()) {
					sb.halfOpenElement("item");
					sb.attribute("name", element.getName());
					sb.rightAngleBracket();
					sb.escape(element.getValue());
					sb.closeElement("item");
				}
				sb.closeElement("bank_details");
			}
		}
		return sb;
	}
}

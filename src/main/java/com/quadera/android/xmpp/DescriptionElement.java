/*
 * Builds the Smack extension element "x" in the "quadera:msg:desc" namespace, which carries up to
 * three display-name strings as attributes. The constructor stores the values as given, and toXML
 * writes each one only if it is non-empty. DescriptionElementProvider turns the same XML back into
 * an instance.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.xmlpull.v1.XmlSerializer;

public final class DescriptionElement implements ExtensionElement {

	/**
	 * These defaults are always overwritten by the constructor, possibly with null; toXML treats
	 * null the same as "" and omits the attribute.
	 */
	String displayName = "";
	String reverseDisplayName = "";
	String thirdDisplayName = "";

	public DescriptionElement(String displayName, String reverseDisplayName, String thirdDisplayName) {
		super();
		this.displayName = displayName;
		this.reverseDisplayName = reverseDisplayName;
		this.thirdDisplayName = thirdDisplayName;
	}

	@Override
	public final String getElementName() {
		return "x";
	}

	@Override
	public final String getNamespace() {
		return "quadera:msg:desc";
	}

	@Override
	public final CharSequence toXML() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "x");
			// The namespace is written as a plain xmlns attribute, so the output matches
			// getNamespace without a namespace prefix.
			serializer.attribute("", "xmlns", "quadera:msg:desc");
			if (!TextUtils.isEmpty(displayName)) {
				serializer.attribute("", "dn", displayName);
			}
			if (!TextUtils.isEmpty(reverseDisplayName)) {
				serializer.attribute("", "rdn", reverseDisplayName);
			}
			if (!TextUtils.isEmpty(thirdDisplayName)) {
				serializer.attribute("", "tdn", thirdDisplayName);
			}
			serializer.endTag("", "x");
			serializer.endDocument();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// On a serializer error, the method still returns whatever text was written before the
			// failure.
			e.printStackTrace();
		}

		return writer.toString();
	}


}

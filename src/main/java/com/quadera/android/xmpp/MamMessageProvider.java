/*
 * Builds an ArchiveResultExtension from one archive result by walking the parser until the closing
 * result tag. Attributes of result, message and delay fill the archive id, addressing, message id
 * and stamp, and the text inside body fills the body. Each x element is dispatched on its
 * namespace. A media element is read inline by a nested loop into a MediaExtension. A description
 * element is built from its dn, rdn and tdn attributes. The muc light element is handed to
 * RoomExtensionProvider.parseRoomExtension. Any other namespace is only logged.
 */
package com.quadera.android.xmpp;

import com.quadera.android.util.Logger;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ExtensionElementProvider implementation that handles the MAM messages
 */
public final class MamMessageProvider extends ExtensionElementProvider {

	/**
	 * Instantiates a new Quadera MAM provider.
	 */
	protected MamMessageProvider() {
	}

	/**
	 * Parse the passed XMPP ext xml document into the instance ready to use later
	 */
	@Override
	public final Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
			SmackException {
		// Values that never appear in the stanza are simply not assigned on this object.
		ArchiveResultExtension archiveResultExtension = new ArchiveResultExtension();
		int eventType = parser.getEventType();
		String tagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType != XmlPullParser.START_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					if ("delay".equals(tagName)) {
						archiveResultExtension.stamp = parser.getAttributeValue("", "stamp");
					} else if ("message".equals(tagName)) {
						archiveResultExtension.type = parser.getAttributeValue("", "type");
						archiveResultExtension.recipient = parser.getAttributeValue("", "to");
						archiveResultExtension.messageId = parser.getAttributeValue("", "id");
						archiveResultExtension.from = parser.getAttributeValue("", "from");
					} else if ("x".equalsIgnoreCase(tagName)) {
						if ("quadera:media".equalsIgnoreCase(parser.getNamespace())) {
							archiveResultExtension.media = new MediaExtension();
							String nestedTagsName = "";
							MediaExtension mediaExtension = archiveResultExtension.media;
							// the media element is read here up to its own end tag
							int nestedEventType = parser.getEventType();
							while (nestedEventType != XmlPullParser.END_DOCUMENT) {
								if (nestedEventType != XmlPullParser.START_DOCUMENT) {
									if (nestedEventType == XmlPullParser.START_TAG) {
										nestedTagsName = parser.getName();
										if ("x".equals(nestedTagsName)) {
											mediaExtension.setType(parser.getAttributeValue("", "type"));
										} else if (nestedTagsName.equals("url")) {
											// fileId and thumbnailType can come from an attribute
											// or from a child element's text, whichever is parsed
											// later wins.
											mediaExtension.fileId = parser.getAttributeValue("", "fileid");
											mediaExtension.expire = parser.getAttributeValue("", "expire");
										} else if (nestedTagsName.equals("thumbnail")) {
											mediaExtension.thumbnailType = parser.getAttributeValue("", "type");
										}
									} else if (nestedEventType == XmlPullParser.END_TAG) {
										// Breaking on the first x end tag returns control to the
										// outer loop, whose parser.next() then moves past that
										// tag.
										if ("x".equals(parser.getName())) {
											break;
										}
										// Resetting the name keeps whitespace between child
										// elements from overwriting the last field.
										nestedTagsName = "";
									} else if (nestedEventType == XmlPullParser.TEXT) {
										String text = parser.getText();
										if (nestedTagsName.equals("url")) {
											mediaExtension.url = text;
										} else if (nestedTagsName.equals("lat")) {
											mediaExtension.latitude = text;
										} else if (nestedTagsName.equals("lon")) {
											mediaExtension.longitude = text;
										} else if (nestedTagsName.equals("thumbnail")) {
											mediaExtension.thumbnail = text;
										} else if (nestedTagsName.equals("ext")) {
											mediaExtension.ext = text;
										} else if (nestedTagsName.equals("fileid")) {
											mediaExtension.fileId = text;
										} else if (nestedTagsName.equals("thumbnailtype")) {
											mediaExtension.thumbnailType = text;
										} else if (nestedTagsName.equals("duration")) {
											mediaExtension.duration = text;
										} else if (nestedTagsName.equals("address")) {
											mediaExtension.address = text;
										}
									}
								}
								nestedEventType = parser.next();
							}
						} else if ("quadera:msg:desc".equalsIgnoreCase(parser.getNamespace())) {
							archiveResultExtension.description = new DescriptionElement(
									parser.getAttributeValue("", "dn"), parser.getAttributeValue("", "rdn"),
									parser.getAttributeValue("", "tdn"));
						} else if ("mongooseim:muc:light".equalsIgnoreCase(parser.getNamespace())) {
							archiveResultExtension.room = RoomExtensionProvider.parseRoomExtension(parser);
						} else {
							Logger.warn("QuaderaMAMProvider", "Unknown ext for namespace " + parser.getNamespace());
						}
					} else if ("result".equals(tagName)) {
						archiveResultExtension.archiveId = parser.getAttributeValue("", "id");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The closing result tag ends parsing, and whatever has been gathered up to
					// that point is returned.
					if ("result".equals(parser.getName())) {
						break;
					}
					// Clearing tagName after each end tag means only text directly inside body is
					// stored as the body.
					tagName = "";
				} else if (eventType == XmlPullParser.TEXT) {
					String text = parser.getText();
					if ("body".equals(tagName)) {
						archiveResultExtension.body = text;
					}
				}
			}
			eventType = parser.next();
		}
		Logger.debug("QuaderaMAMProvider", "Parsed MAM extension message!, archid=" + archiveResultExtension.archiveId);
		return archiveResultExtension;
	}
}

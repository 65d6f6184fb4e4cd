package com.quadera.android.xmpp;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomExtensionProviderTest {

	@Test
	public void parsesGroupInfoOfARoomPush() throws Exception {
		XmlPullParser parser = PacketParserUtils.getParserFor(
				"<x xmlns='mongooseim:muc:light' roomname='Friends'>"
						+ "<item affiliation='owner' jid='a@localhost' displayName='Ann'/>"
						+ "<item affiliation='member' jid='b@localhost' displayName='Bob'/>"
						+ "</x>");

		RoomExtension room = (RoomExtension) new RoomExtensionProvider().parse(parser, 0);

		assertEquals("mongooseim:muc:light", room.getNamespace());
		assertEquals("owner", room.affiliations.get("a@localhost"));
		assertEquals("member", room.affiliations.get("b@localhost"));
		assertEquals("Bob", room.displayNames.get("b@localhost"));
	}
}

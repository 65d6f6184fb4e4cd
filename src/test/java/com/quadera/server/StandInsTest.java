package com.quadera.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInsTest {

	private StandIns servers;

	@Before
	public void start() throws Exception {
		servers = StandIns.start(0, 0);
	}

	@After
	public void stop() {
		servers.stop();
	}

	private JsonObject post(String path, JsonObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(servers.getServerUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			for (int b; (b = in.read()) >= 0;) {
				answer.write(b);
			}
		}
		return new Gson().fromJson(answer.toString("UTF-8"), JsonObject.class);
	}

	private JsonObject register(String phone) throws Exception {
		JsonObject request = new JsonObject();
		request.addProperty("phone", phone);
		request.addProperty("challenge", String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest((phone + phone + "chatapp").getBytes(StandardCharsets.UTF_8)))));
		request.addProperty("os", "android");
		JsonObject code = post("/reg/phone/", request);
		assertEquals("ok", code.get("result").getAsString());
		JsonObject confirm = new JsonObject();
		confirm.addProperty("phone", phone);
		confirm.addProperty("code", code.get("code").getAsString());
		confirm.addProperty("deviceid", "robolectric");
		JsonObject account = post("/reg/confirm/", confirm);
		assertEquals("ok", account.get("result").getAsString());
		return account;
	}

	private XMPPTCPConnection login(JsonObject account) throws Exception {
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(account.get("domain").getAsString()).setHost("localhost").setPort(servers.xmppPort)
				.setUsernameAndPassword(account.get("jid").getAsString(), account.get("pass").getAsString())
				.setResource("test").setSecurityMode(SecurityMode.required)
				.setHostnameVerifier((host, session) -> host.equals(StandIns.DOMAIN)).build());
		connection.setPacketReplyTimeout(30000);
		connection.connect().login();
		return connection;
	}

	private static IQ query(String ns, IQ.Type type, String attributes, String inner) {
		IQ request = new IQ("query", ns) {
			@Override
			protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
				xml.append(attributes).rightAngleBracket();
				xml.append(inner);
				return xml;
			}
		};
		request.setType(type);
		return request;
	}

	private static String iq(XMPPTCPConnection connection, String ns, IQ.Type type, String attributes, String inner)
			throws Exception {
		IQ request = query(ns, type, attributes, inner);
		request.setTo(StandIns.DOMAIN);
		IQ answer = connection.createPacketCollectorAndSend(request).nextResultOrThrow();
		return ((UnparsedIQ) answer).getContent().toString();
	}

	@Test
	public void registeredPhoneGetsAnAccountThatLogsIn() throws Exception {
		JsonObject account = register("+44 7700 900001");
		assertEquals("447700900001", account.get("jid").getAsString());
		assertEquals(1, account.get("first_installation").getAsInt());
		assertTrue(account.getAsJsonObject("points").has("register_multiplier"));
		XMPPTCPConnection connection = login(account);
		assertTrue(connection.isAuthenticated() && connection.isSecureConnection());
		connection.disconnect();
	}

	@Test
	public void contactSyncMatchesRegisteredNumbers() throws Exception {
		XMPPTCPConnection ann = login(register("+447700900001"));
		register("+447700900002");
		Roster roster = Roster.getInstanceFor(ann);
		String answer = iq(ann, "quadera:cs", IQ.Type.set, " force_clean='true'",
				"<item phone='+447700900002' action='add'/><item phone='+447700900003' action='add'/>");
		assertTrue(answer, answer.contains("rid="));
		for (int i = 0; i < 200 && roster.getEntry("447700900002@localhost") == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(roster.getEntry("447700900002@localhost"));
		assertNull(roster.getEntry("447700900003@localhost"));
		ann.disconnect();
	}

	@Test
	public void claimedPrizeIsThenReportedCollected() throws Exception {
		XMPPTCPConnection ann = login(register("+447700900001"));
		String prize = servers.store.draw().id;
		assertTrue(iq(ann, "quadera:pd_status", IQ.Type.get, "", "").contains("<prize id='" + prize + "'"));
		String claim = "<id>" + prize + "</id><status>30</status>";
		assertTrue(iq(ann, "quadera:update_prize_details", IQ.Type.set, "", claim).contains("<success>1</success>"));
		assertFalse(iq(ann, "quadera:pd_status", IQ.Type.get, "", "").contains("<prize "));
		String again = iq(ann, "quadera:update_prize_details", IQ.Type.set, "", claim);
		assertTrue(again, again.contains("<success>0</success>") && again.contains("already collected"));
		ann.disconnect();
	}

	@Test
	public void blockedJidsMessagesAreNotDelivered() throws Exception {
		XMPPTCPConnection ann = login(register("+447700900001"));
		XMPPTCPConnection bob = login(register("+447700900002"));
		PrivacyListManager privacy = PrivacyListManager.getInstanceFor(ann);
		privacy.createPrivacyList("blocked", Collections.singletonList(
				new PrivacyItem(PrivacyItem.Type.jid, "447700900002@localhost", false, 1L)));
		privacy.setDefaultListName("blocked");
		PacketCollector inbox = ann.createPacketCollector(stanza -> stanza instanceof Message);
		bob.sendStanza(new Message("447700900001@localhost", "while blocked"));
		iq(bob, "quadera:points", IQ.Type.get, "", "");
		privacy.updatePrivacyList("blocked", Collections.<PrivacyItem>emptyList());
		bob.sendStanza(new Message("447700900001@localhost", "after unblock"));
		assertEquals("after unblock", ((Message) inbox.nextResult(30000)).getBody());
		ann.disconnect();
		bob.disconnect();
	}

	@Test
	public void archivedMessageComesBackFromTheArchive() throws Exception {
		XMPPTCPConnection ann = login(register("+447700900001"));
		XMPPTCPConnection bob = login(register("+447700900002"));
		ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new ExtensionElementProvider<ExtensionElement>() {
			@Override
			public ExtensionElement parse(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
				DefaultExtensionElement result = new DefaultExtensionElement("result", "urn:xmpp:mam:tmp");
				while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
					if (parser.getEventType() == XmlPullParser.START_TAG && "body".equals(parser.getName())) {
						result.setValue("body", parser.nextText());
					}
				}
				return result;
			}
		});
		PacketCollector confirms = ann.createPacketCollector(stanza -> stanza instanceof UnparsedIQ
				&& "urn:xmpp:mam:confirm".equals(((IQ) stanza).getChildElementNamespace()));
		PacketCollector inbox = bob.createPacketCollector(stanza -> stanza instanceof Message);
		Message message = new Message("447700900002@localhost", "kept for later");
		ann.sendStanza(message);
		String confirm = ((UnparsedIQ) confirms.nextResult(30000)).getContent().toString();
		assertTrue(confirm, confirm.contains("<message id='" + message.getStanzaId() + "'"));
		assertNotNull(((Message) inbox.nextResult(30000)).getExtension("archived", "urn:xmpp:mam:tmp"));
		String count = iq(bob, "urn:xmpp:mam:tmp", IQ.Type.get, " from_id='0'", "<with>447700900002@localhost</with>");
		assertTrue(count, count.contains("<count>1</count>"));
		DefaultExtensionElement archived = inbox.nextResult(30000).getExtension("result", "urn:xmpp:mam:tmp");
		assertEquals("kept for later", archived.getValue("body"));
		ann.disconnect();
		bob.disconnect();
	}

	@Test
	public void aClientAnsweringARelayedTypingNoticeWithAnErrorKeepsReceivingMessages() throws Exception {
		XMPPTCPConnection ann = login(register("+447700900001"));
		XMPPTCPConnection bob = login(register("+447700900002"));
		PacketCollector inbox = ann.createPacketCollector(stanza -> stanza instanceof Message);
		IQ typing = query("quadera:chat:status:x:1", IQ.Type.set, "", "<action type='typing'/>");
		typing.setTo("447700900001@localhost");
		bob.createPacketCollectorAndSend(typing).nextResultOrThrow();
		bob.sendStanza(new Message("447700900001@localhost", "while typing"));
		assertEquals("while typing", ((Message) inbox.nextResult(30000)).getBody());
		iq(ann, "quadera:points", IQ.Type.get, "", "");
		bob.sendStanza(new Message("447700900001@localhost", "after the error"));
		assertEquals("after the error", ((Message) inbox.nextResult(30000)).getBody());
		ann.disconnect();
		bob.disconnect();
	}
}

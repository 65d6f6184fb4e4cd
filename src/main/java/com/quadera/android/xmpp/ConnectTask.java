/*
 * Builds or reuses the shared static XMPP connection on a background task, connects and logs in,
 * then reports the outcome as sticky ConnectionStatusEvent posts on the app event bus. Settings
 * are first read from preferences into XMPPService's static fields. A TCP configuration is then
 * built with required TLS, a socket factory that records the socket on the service, and a hostname
 * check against the XMPP domain. A fresh session gets ping monitoring and service setup, while a
 * resumed stream restores the earlier ready flag and resends unsent media. Failures are sorted by
 * exception type and message text into status events or a delayed reconnect. Unless a cancellation
 * check returns first, the attempt ends with optional network monitoring and onConnectFinished.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.NetworkStateReceiver;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.holder.ConnectionStatusEvent;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.stringprep.XmppStringprepException;

final class ConnectTask
  extends BackgroundTask
{
  final XMPPService service;
  /**
   * When true, an existing connection is disconnected and dropped so a new one is built. When
   * false, it is only shut down instantly and then reused, so the rebuild below is skipped.
   */
  final boolean disconnectPrevious;
  /**
   * When true, the network state receiver is not started at the end of the connect attempt.
   */
  final boolean skipMonitoring;

  ConnectTask(XMPPService service, boolean disconnectPrevious, boolean skipMonitoring) {
    super();
    this.service = service;
    this.disconnectPrevious = disconnectPrevious;
    this.skipMonitoring = skipMonitoring;
  }
  
  /**
   * Every return here is null. The outcome is carried through status events, static XMPPService
   * state and the service callbacks rather than the return value.
   */
  private String connect() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException
  {
    try
    {
      Logger.log("App is starting connection procedure.");
      if (XMPPService.connection != null) {
        if (disconnectPrevious)
        {
          Logger.log("Disconnect previous connection.");
          XMPPService.connection.disconnect();
          XMPPService.connection = null;
        }
        else
        {
          Logger.log("Shutdown previous connection.");
          // The connection field stays set, so the null check below is false and the same
          // connection object is connected again.
          XMPPService.connection.instantShutdown();
        }
      }
      App.getEventBus().postSticky(new ConnectionStatusEvent(3, "Connecting..."));
      if (XMPPService.connection == null)
      {
        // All settings are refreshed from preferences and App only on this branch, so a changed
        // host, port or credentials take effect only when a new connection is created.
        XMPPService.xmppDomain = SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example");
        XMPPService.mucDomain = SettingsPrefs.getMucDomain();
        XMPPService.port = App.getXmppPort();
        XMPPService.host = App.getXmppHost();
        XMPPService.username = SettingsPrefs.getStringPref("registration_jid", null);
        XMPPService.password = SettingsPrefs.getStringPref("registration_pass", null);
        // No stored registration JID means there is no account yet. The plain Exception thrown
        // below is caught by the last catch block, which schedules a reconnect.
        if (!TextUtils.isEmpty(XMPPService.username))
        {
          // Security mode required makes the connection fail rather than fall back to an
          // unencrypted stream. The compression flag read here is later overwritten with what the
          // connection actually negotiated.
          XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
        		  .setResource(XMPPService.installationId)
        		  .setSendPresence(true)
        		  .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
        		  .setCompressionEnabled(SettingsPrefs.getBooleanPref("compression_enabled", true))
        		  .setUsernameAndPassword(XMPPService.username, XMPPService.password)
        		  .setHost(XMPPService.host)
        		  .setPort(XMPPService.port)
        		  .setServiceName(XMPPService.xmppDomain);
        		  
          // keeps the created socket so keep-alive can be enabled after connecting
          builder
          	 .setSocketFactory(new SocketFactory()
              {
                public final Socket createSocket()
                  throws IOException
                {
                  service.socket = SocketFactory.getDefault().createSocket();
                  return service.socket;
                }
                
                public final Socket createSocket(String host, int port)
                  throws IOException, UnknownHostException
                {
                  service.socket = SocketFactory.getDefault().createSocket(host, port);
                  return service.socket;
                }
                
                public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
                  throws IOException, UnknownHostException
                {
                  service.socket = SocketFactory.getDefault().createSocket(host, port, localAddress, localPort);
                  return service.socket;
                }
                
                public final Socket createSocket(InetAddress address, int port)
                  throws IOException
                {
                  service.socket = SocketFactory.getDefault().createSocket(address, port);
                  return service.socket;
                }
                
                public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                  throws IOException
                {
                  service.socket = SocketFactory.getDefault().createSocket(address, port, localAddress, localPort);
                  return service.socket;
                }
              })
          	  .setHostnameVerifier(new HostnameVerifier()
              {
                // The certificate is accepted only if the host name equals the configured XMPP
                // domain and the strict verifier also matches it against the session. Any other
                // hostname is rejected even with a valid certificate.
                public final boolean verify(String hostname, SSLSession session)
                {
                  Logger.debug(XMPPService.logTag, "Host name verifier host: " + hostname);
                  return XMPPService.xmppDomain.equals(hostname) && new StrictHostnameVerifier().verify(hostname, session);
                }
              });
          
          
          XMPPService.connection = new XmppConnection(builder.build());
          Logger.debug(XMPPService.logTag, "connect, new connection=" + XMPPService.connection);
          // The filter accepts every stanza, so XMPPService.instance receives all incoming stanzas
          // synchronously on this connection.
          XMPPService.connection.addSyncStanzaListener(XMPPService.instance, new StanzaFilter()
          {
            public final boolean accept(Stanza stanza)
            {
              return true;
            }
          });
          // Stream management plus resumption lets a later connect restore the previous session;
          // the streamWasResumed check below relies on this.
          XMPPService.connection.setUseStreamManagement(true);
          XMPPService.connection.setUseStreamManagementResumption(true);
          XMPPService.connection.addConnectionListener(XMPPService.instance);
          Logger.log("Created new connection during connecting procedure " + XMPPService.username + "@" + XMPPService.xmppDomain);
        }
        else
        {
          throw new Exception("Not registered yet");
        }
      }
      else
      {
        Logger.debug(XMPPService.logTag, "Forcing connection on connection=" + XMPPService.connection);
        Logger.log("Used existing connection during connecting procedure " + XMPPService.username + "@" + XMPPService.xmppDomain);
      }
      // The prior ready value is kept so it can be put back if the stream turns out to be resumed
      // rather than newly established.
      XMPPService.wasReady = XMPPService.ready;
      XMPPService.ready = true;
      XMPPService.connection.connect();
      // service.socket was set by the custom socket factory during connect(), so keep-alive is
      // applied to the socket this connection actually uses.
      service.socket.setKeepAlive(true);
      // Login runs only when connect did not already leave the connection authenticated.
      if (!XMPPService.connection.isAuthenticated()) {
        XMPPService.connection.login();
      }
      boolean resumed = XMPPService.connection.streamWasResumed();
      if (!resumed)
      {
        // Only a fresh session registers the 60-second ping, the ping-failure listener and
        // setUpConnection. A resumed stream keeps what was set up for the earlier session.
        PingManager.getInstanceFor(XMPPService.connection).setPingInterval(60);
        PingManager.getInstanceFor(XMPPService.connection).registerPingFailedListener(XMPPService.instance);
        service.setUpConnection(XMPPService.connection);
      }
      else
      {
        XMPPService.ready = XMPPService.wasReady;
      }
      // A cancelled task returns here, before any connected state is published or pending retries
      // are cleared.
      if (task.isCancelled()) {
        return null;
      }
      // Holding stateLock keeps these connected steps from interleaving with other code that locks
      // the same object.
      synchronized (service.stateLock)
      {
        // The stored compression preference is replaced by the negotiated result, so the next
        // configuration requests compression only if it was in use this time.
        SettingsPrefs.putBooleanPref("compression_enabled", XMPPService.connection.isUsingCompression());
        Logger.log("App successfully connected.");
        App.getEventBus().postSticky(new ConnectionStatusEvent(4, "Connected & authenticated" + (XMPPService.connection.isUsingCompression() ? ", compressed" : "")));
        // Pending reconnect attempts are dropped because the connection is now up.
        service.retryHandler.removeCallbacksAndMessages(null);
        service.onConnected();
        synchronized (XMPPService.connectionLock)
        {
          // Wakes threads waiting on connectionLock for the connection to be established.
          XMPPService.connectionLock.notifyAll();
        }
        if (resumed)
        {
          ChatUtils.resendUnsentMedia(true);
          service.onStreamResumed();
        }
      }
    }
    catch (XMPPException e)
    {
      // An XMPPException with a message never schedules a reconnect. Known condition names post a
      // status event and any other message is only logged; only an XMPPException without a message
      // retries.
      if (task.isCancelled()) {
        return null;
      }
      Logger.debug(XMPPService.logTag, "XMPPException: " + e.toString());
      if (e.getMessage() != null)
      {
        boolean handled = false;
        if ((e.getMessage().contains("user-disabled")) || (e.getMessage().contains("account-disabled")))
        {
          if (e.getMessage().contains("user-disabled")) {
            Logger.log("Error: User is blocked (user-disabled)");
          } else {
            Logger.log("Error: User is blocked (account-disabled");
          }
          App.getEventBus().postSticky(new ConnectionStatusEvent(5, "User is blocked"));
          handled = true;
        }
        if (e.getMessage().contains("user-retired"))
        {
          Logger.log("Error: Account is retired");
          App.getEventBus().postSticky(new ConnectionStatusEvent(6, "Account is retired"));
          handled = true;
        }
        if (e.getMessage().contains("not-authorized"))
        {
          Logger.log("Error: Invalid user or pass (not-authorized)");
          App.getEventBus().postSticky(new ConnectionStatusEvent(7, "Invalid user or pass"));
          handled = true;
        }
        if ((e.getMessage().contains("credentials-expired")) || (e.getMessage().contains("user-deleted")))
        {
          if (e.getMessage().contains("credentials-expired")) {
            Logger.log("Error: User is deleted (credentials-expired)");
          } else {
            Logger.log("Error: User is deleted (user-deleted)");
          }
          App.getEventBus().postSticky(new ConnectionStatusEvent(9, "User is deleted"));
          handled = true;
        }
        // The checks are independent, so a message containing several condition names posts one
        // event per matching block, in this order.
        if ((e.getMessage().contains("bad-auth")) || (e.getMessage().contains("invalid-authzid")))
        {
          if (e.getMessage().contains("bad-auth")) {
            Logger.log("Error: Invalid user or pass (bad-auth)");
          } else {
            Logger.log("Error: Invalid user or pass (invalid-authzid)");
          }
          App.getEventBus().postSticky(new ConnectionStatusEvent(7, "Invalid user or pass (bad-auth)"));
          handled = true;
        }
        if (!handled) {
          Logger.log("XMPP error: " + e.getMessage());
        }
      }
      else
      {
        service.scheduleReconnect(service.nextRetryDelay());
      }
    }
    catch (SmackException.AlreadyConnectedException e)
    {
      // This catch and the next must come before the general SmackException catch. This one only
      // logs, skips the cancellation check and falls through to monitoring and onConnectFinished.
      Logger.log("Error: already connected.");
      if (e.getMessage() != null)
      {
        Logger.debug(XMPPService.logTag, "AlreadyConnectedException: " + e.getMessage());
        e.printStackTrace();
      }
    }
    catch (SmackException.AlreadyLoggedInException e)
    {
      if (task.isCancelled()) {
        return null;
      }
      Logger.log("Error: already logged in.");
      if (e.getMessage() != null)
      {
        Logger.debug(XMPPService.logTag, "AlreadyLoggedInException: " + e.getMessage());
        e.printStackTrace();
        // The connected status is posted only when the exception has a message. onConnected, the
        // lock notification and the retry clearing from the success path are not run here.
        App.getEventBus().postSticky(new ConnectionStatusEvent(4, "Connected & authenticated"));
      }
    }
    catch (SmackException e)
    {
      if (task.isCancelled()) {
        return null;
      }
      Logger.debug(XMPPService.logTag, "SmackException: " + e.toString());
      if (e.getMessage() != null)
      {
        Logger.log("Smack error during connecting: " + e.getMessage());
        // An incorrect-version error disconnects and reports the version problem instead of
        // retrying. Any other Smack error, or one with no message, schedules a reconnect after
        // nextRetryDelay.
        if (e.getMessage().contains("incorrect-version"))
        {
          XMPPService.connection.disconnect();
          App.getEventBus().postSticky(new ConnectionStatusEvent(8, "Incorrect version"));
        }
        else
        {
          service.scheduleReconnect(service.nextRetryDelay());
        }
      }
      else
      {
        service.scheduleReconnect(service.nextRetryDelay());
      }
    }
    catch (Exception e)
    {
      // This block also receives the not-registered case and runtime failures. It logs before
      // checking cancellation and then schedules a retry.
      Logger.debug(XMPPService.logTag, "Exception: " + e.getMessage());
      Logger.log("Error during connecting: " + e.getMessage());
      if (task.isCancelled()) {
        return null;
      }
      service.scheduleReconnect(service.nextRetryDelay());
    }
    // Reached after success, after any handled failure that did not return on cancellation, and
    // after an already-connected error.
    if (!skipMonitoring) {
      NetworkStateReceiver.startMonitoring(App.getInstance());
    }
    service.onConnectFinished();
    return null;
  }
  
  @Override
  protected final Object compute()
    throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException
  {
    // Returns connect()'s result, which is null on every path.
    return connect();
  }
}

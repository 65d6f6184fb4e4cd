/*
 * Sends pending address book changes to the server, once per saved change set. A ContactsToSend
 * object is read from the private file oldContactBook. If the user is connected and the object
 * holds unsent work, JidUtils.syncContacts uploads the removals together with either the additions
 * or, on a forced clean, the whole old book. On success the object is marked sent and written
 * back, the sync date is stored, and a forced clean reloads the roster. Counts, timings and the
 * result are tagged as a Localytics event.
 */
package com.quadera.android.xmpp;

import android.content.Context;
import android.os.SystemClock;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.model.ContactsToSend;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.stringprep.XmppStringprepException;

final class ContactBookSyncTask
  extends BackgroundTask
{
  final XMPPService service;

  ContactBookSyncTask(XMPPService service) {
    super();
    this.service = service;
  }
  
  private String syncContactBook() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
    Map<String, String> map = new HashMap<>();
    ContactsToSend contactsToSend = null;
    try
    {
      // Any read or deserialization failure, including a missing file, leaves contactsToSend null,
      // so the check below returns without syncing.
      FileInputStream fileInputStream = App.getInstance().openFileInput("oldContactBook");
      BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
      ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream);
      contactsToSend = (ContactsToSend)objectInputStream.readObject();
      objectInputStream.close();
      bufferedInputStream.close();
      fileInputStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    // Nothing is sent when offline, when the set is already sent, or when there are no additions,
    // no removals and no forced clean. A forced clean goes ahead even with both lists empty.
    if (!XMPPService.isConnectedAndAuthenticated() || contactsToSend == null ||  (contactsToSend.isSent()) || 
      ((contactsToSend.getContactsToAdd().size() == 0) && (contactsToSend.getContactsToRemove().size() == 0) && 
      (!contactsToSend.isForceClean()))) {
      return null;
    }
    map.put("count", String.valueOf(contactsToSend.getOldContactBook().size()));
    // A forced clean resends the entire old contact book. With 120 stored contacts, countToAdd is
    // 120 whatever the additions list holds; otherwise it is the additions list size.
    int countToAdd = contactsToSend.isForceClean() ? contactsToSend.getOldContactBook().size() : contactsToSend.getContactsToAdd().size();
    map.put("countToAdd", String.valueOf(countToAdd));
    map.put("countToRemove", String.valueOf(contactsToSend.getContactsToRemove().size()));
    map.put("forced", String.valueOf(contactsToSend.isForceClean()));
    
    long startTime = SystemClock.elapsedRealtime();
    boolean contactsSent = JidUtils.syncContacts(XMPPService.connection, 
      contactsToSend.isForceClean() ? contactsToSend.getOldContactBook() : contactsToSend.getContactsToAdd(), contactsToSend
      .getContactsToRemove(), contactsToSend.isForceClean());
    // Only a successful upload marks the set sent and rewrites the file, so a failed attempt
    // leaves it unsent for the next run.
    if (contactsSent)
    {
      contactsToSend.setSent(true);
      try
      {
        FileOutputStream fileOutputStream = App.getInstance().openFileOutput("oldContactBook", Context.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
        objectOutputStream.writeObject(contactsToSend);
        objectOutputStream.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      SettingsPrefs.putStringPref("last_Contacts_sync_date", ViewUtils.getCurrentDate());
      // After a forced clean the roster is reloaded. A reload failure is only printed, and the
      // sync is still tagged as a success.
      if (contactsToSend.isForceClean()) {
        try
        {
          service.roster.reload();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      map.put("result", "success");
    }
    else
    {
      map.put("result", "fail");
    }
    // The elapsed time is measured with elapsedRealtime from before syncContacts through the file
    // write and any roster reload, so wall-clock changes do not affect it.
    map.put("sendingTime", String.valueOf(SystemClock.elapsedRealtime() - startTime));
    map.put("detectingChangesTime", String.valueOf(contactsToSend.getDetectingChangesTime()));
    Localytics.tagEvent("Contacts sync", map);
    return null;
  }
  
  @Override
  protected final Object compute()
    throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException
  {
    return syncContactBook();
  }
}

/*
 * Routes a notification tap. An unregistered user goes to Registration. Otherwise Home opens
 * first, and Chat is started after it for the contact named by the "jid" extra, if that contact
 * exists. The activity finishes right away in every case.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.util.SettingsPrefs;

public class ShortcutNotification extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jid = SettingsPrefs.getStringPref("registration_jid", null);
        if (jid == null) {
            startActivity(new Intent(getApplicationContext(), Registration.class));
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), Home.class));
            // Chat receives the contact's JID as "contact" and the raw extra as "chatentry". A
            // missing extra opens only Home, and an unknown one also shows a toast.
            final String targetJid = getIntent().getStringExtra("jid");
            if (!TextUtils.isEmpty(targetJid)) {
                Contact contact = App.getContactByJid(targetJid);
                if (contact != null) {
                    Intent intent = new Intent(getApplicationContext(), Chat.class);
                    intent.putExtra("contact", contact.getJid());
                    intent.putExtra("chatentry", targetJid);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.contact_not_found), Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
    }
}

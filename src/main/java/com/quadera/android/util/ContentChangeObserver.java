/*
 * Reacts to observed content changes by posting a sticky ContentChangedEvent and then, if the
 * contact-sync setting is on (it is on by default), asking JidUtils to refresh.
 */
package com.quadera.android.util;

import android.database.ContentObserver;
import android.net.Uri;

import com.quadera.android.App;
import com.quadera.android.holder.ContentChangedEvent;

/**
 * This {@link ContentObserver} posts an event and triggers a refresh when the observed content changes.
 */
public final class ContentChangeObserver extends ContentObserver {

    public ContentChangeObserver() {
        // A null Handler makes onChange run on whichever thread delivers the change.
        super(null);
    }


    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }


    @Override
    public void onChange(boolean selfChange) {
        // Both onChange forms do the same work, and the URI is never read.
        onChange(selfChange, null);
    }


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        App.getEventBus().postSticky(new ContentChangedEvent());
        if (SettingsPrefs.getBooleanPref("settings_contacts_sync", true)) {
            JidUtils.refresh(true);
        }
    }
}

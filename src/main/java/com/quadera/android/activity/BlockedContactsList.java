/*
 * Lists the contacts returned by App.getBlockedContacts, loading them once the XMPP service is
 * bound. The service is bound in onResume and unbound in onPause, so the list is reloaded each
 * time the screen comes back to the foreground, for example after returning from
 * BlockOrDeleteContact. Tapping a row opens BlockOrDeleteContact for that contact. A view with id
 * contBtnChat opens Chat, and the info title expands or collapses the blocking explanation.
 */
package com.quadera.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactsSimpleListAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.xmpp.XMPPService;

/**
 * This activity shows a list of all blocked contacts
 */
public class BlockedContactsList extends BaseTitleActivity implements ServiceConnection, View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView listView;
	private ContactsSimpleListAdapter blockedAdapter;
	private XMPPService.LocalBinder xmppService = null;
	
	
	//Members to support the info view
	//Text view where block info is displayed.
	private TextView blockInfoText;
	//Expanded block info message boolean flag.
	private boolean blockInfoExpanded = false;
	
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.moreAboutBlockingId) {
			if (blockInfoExpanded) {
				blockInfoText.setVisibility(View.GONE);
				blockInfoExpanded = false;
			} else {
				blockInfoText.setVisibility(View.VISIBLE);
				blockInfoExpanded = true;
			}
		}else if(view.getId() == R.id.contBtnChat){

			Intent i = new Intent(this, Chat.class);
			// The row's Contact is read from the clicked view's tag, and both extras carry the
			// same JID.
			i.putExtra("contact", ((Contact) view.getTag()).getJid());
			i.putExtra("chatentry", ((Contact) view.getTag()).getJid());
			startActivityForResult(i, 672);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_contacts_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		refreshActionBar();
		
		blockInfoText = (TextView) findViewById(R.id.moreAboutBlockingTextId);
		listView = (ListView) findViewById(R.id.listBlockedContacts);
		
		blockedAdapter = new ContactsSimpleListAdapter(BlockedContactsList.this, BlockedContactsList.this, (byte) 0);
		listView.setAdapter(blockedAdapter);
		listView.setOnItemClickListener(this);
		// ListView shows emptyView in place of the list whenever the adapter has no items.
		listView.setEmptyView(findViewById(R.id.emptyView));

		findViewById(R.id.moreAboutBlockingId).setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent i = new Intent(this, BlockOrDeleteContact.class);
		i.putExtra("contact", blockedAdapter.getItem(position).getJid());
		startActivity(i);
	}
	
	@Override
	protected void onPause() {
		// Unbinds only once the binder has arrived. The field is then reset, so the next onResume
		// binds again from scratch.
		if (xmppService != null) {
			unbindService(BlockedContactsList.this);
			xmppService = null;
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		bindService(new Intent(this, XMPPService.class), BlockedContactsList.this, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		xmppService = (XMPPService.LocalBinder) service;
		
		// Runs on every connection, and the binding is renewed on each resume, so the list
		// reflects the current blocked set each time the screen returns.
		blockedAdapter.setItems(App.getBlockedContacts());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		xmppService = null;
	}
}

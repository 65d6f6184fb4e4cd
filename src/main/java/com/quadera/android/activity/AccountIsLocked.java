/*
 * Screen that sets the account_dissabled preference to true, shows the stored registration phone
 * number and hides the action bar when there is one. One button opens UrlView with
 * url_web_view_value set to 6. The other clears app data, stops XMPPService, opens Registration
 * and finishes this screen.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

public class AccountIsLocked extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_disabled);
		
		//Store the status of the account
		SettingsPrefs.putBooleanPref("account_dissabled", true);
		
		//Set the registered telephone
		TextView phoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);
		String phone = SettingsPrefs.getStringPref("registration_phone_number", "");
		// When no registration number was ever stored, the default empty string is shown.
		phoneNumber.setText(phone);
		

		findViewById(R.id.btMoreInfo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getBaseContext(), UrlView.class);
				in.putExtra("url_web_view_value", 6);
				startActivity(in);
			}
		});

		findViewById(R.id.btResetPreferences).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AppUtils.clearAppData();
				
				//Stop Service
				stopService(new Intent(getBaseContext(), XMPPService.class));

				//Go to the registration activity
				startActivity(new Intent(getBaseContext(), Registration.class));
				// Finishing keeps this screen off the back stack, so pressing Back from
				// Registration cannot return here.
				finish();
			}
		});


		if(getActionBar() != null){
			getActionBar().hide();
		}
	}
}

/*
 * Runs the registration flow as a series of fragments in one container: phone number, SMS
 * verification, Facebook connect and user details, with public methods and fields that the steps
 * use. A fresh start logs out of Facebook, deletes the stored draft profile and shows the phone
 * fragment; every create also starts a background fetch of a Google ID token. Confirming the
 * SEND_SMS_CODE dialog sends the phone number and token and opens SMS verification, and
 * sendRegistration then confirms the code through registerAccount. On success registerAccount
 * stores credentials and multipliers, saves the user's own contact, starts XMPPService and opens
 * Home. The step fields are saved and restored across recreation.
 */
package com.quadera.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.FacebookConnectFragment;
import com.quadera.android.fragment.InfoTextFragment;
import com.quadera.android.fragment.PhoneNumberFragment;
import com.quadera.android.fragment.SmsVerificationFragment;
import com.quadera.android.fragment.UserDetailsFragment;
import com.quadera.android.holder.RegisteredEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.RegisterComplete;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.FacebookUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.AlertDialogFragment;
import com.quadera.android.ws.response.RegistrationCodeConfirmResponse;
import com.quadera.android.ws.response.RegistrationPhoneResponse;
import com.quadera.android.xmpp.XMPPService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Registration extends BaseTitleActivity implements AlertDialogFragment.AlertDialogListener{
   /**
    * Set from the account picker result with request code 1000.
    */
   private String accountName;
   /**
    * Starts empty and is replaced by AccountTokenTask's result, which is null when no Google
    * account yields a token; registerPhone sends whatever value it holds.
    */
   private String googleToken = "";
   public String phoneNumber;
   public String countryCode;
   public String countryName;
   /**
    * Guards REMOVE_USER so its back-stack pops happen once; backing out of SMS verification sets
    * it false again.
    */
   public boolean verSmsCode = false;
   public String smsCode;
   public String fbId;
   public String fbToken;
   public boolean fbRevoke;
   
   /**
    * Static so it can run from any BaseTitleActivity; on failure it shows an alert of type
    * REMOVE_USER, whose positive button reaches onDialogPositive when the host is this activity.
    */
   public static void registerAccount(final BaseTitleActivity activity, final String phoneNumber, String smsCode, final String countryCode, final String fbId, final String fb_token, final boolean fbRevoke) {
      Response.Listener<RegistrationCodeConfirmResponse> listener = new Response.Listener<RegistrationCodeConfirmResponse>() {

         @Override
         public void onResponse(RegistrationCodeConfirmResponse response) {
            // clearAppData wipes stored data, so after a disabled account the draft image, name
            // and color are read first and written back, keeping the profile the user just
            // entered.
            boolean wasDissabled = SettingsPrefs.getBooleanPref("account_dissabled", false);
            if (wasDissabled) {
               String image = SettingsPrefs.getStringPref("registration_image", "");
               String name = SettingsPrefs.getStringPref("registration_name", "");
               String color = SettingsPrefs.getStringPref("registration_color", "");
               
               AppUtils.clearAppData();

               SettingsPrefs.putStringPref("registration_image", image);
               SettingsPrefs.putStringPref("registration_name", name);
               SettingsPrefs.putStringPref("registration_color", color);               
            }
            SettingsPrefs.putStringPref("registration_jid", response.getJid());
            SettingsPrefs.putStringPref("registration_pass", response.getPass());
            SettingsPrefs.putStringPref("registration_phone_number", phoneNumber);
            SettingsPrefs.putIntPref("registration_first_install", response.getFirstInstallation());
            SettingsPrefs.putStringPref("registration_prize_country", countryCode);
            SettingsPrefs.putStringPref("xmpp_domain", response.getDomain());
            // The Facebook invalidation counter starts again from 0 for the new account.
            SettingsPrefs.putIntPref("facebook_session_invalidated_counter", 0); //Reset Facebook counter invalidation

            //Points
            int multiplier = (Integer) response.getPoints().get("register_multiplier");
            int timeleft = response.getTimeleft();
            int usageDays = response.getFirstInstallation();

            Intent intent = new Intent(activity, Home.class);
            // A first-installation value of 0 or less marks the completion as a first install,
            // e.g. 0 gives true and 5 gives false.
            intent.putExtra("register_complete_key", new RegisterComplete(multiplier, timeleft, usageDays <= 0));
            intent.putExtra("fromRegistration", true);
            activity.startActivity(intent);

            // The user's own contact is saved hidden and inactive, labelled with the "you" string
            // and the stored avatar color.
            Contact contact = new Contact(SettingsPrefs.getFullJid(), activity.getString(R.string.group_members_you));
            MediaCache.refreshProfileImage(activity, contact);
            contact.setAvatarBackgroundHtmlColor(SettingsPrefs.getStringPref("registration_color", ""));
            contact.setIsHidden(true);
            contact.setActive(false);

            App.saveContact(contact);

            // Sticky, so screens that subscribe later still see that registration finished.
            App.getEventBus().postSticky(new RegisteredEvent());
            activity.startService(new Intent(activity, XMPPService.class).setAction("Registration"));
            
            // Friends Invited multiplier
            StaticValues staticValues = new StaticValues();
            staticValues.setFriendsJoinMultiplier(String.valueOf(response.getPoints().get("friends_joined_multiplier")));
            staticValues.setAppInstalledMultiplayer(String.valueOf(response.getPoints().get("app_installed_multiplier")));
            staticValues.setFriendsWonMultiplier(String.valueOf(response.getPoints().get("friends_won_multiplier")));
            staticValues.setDaysInUsageMultiplier(String.valueOf(response.getPoints().get("days_in_usage_multiplier")));
            staticValues.setSecondsPerPoint(String.valueOf(response.getPoints().get("chatting_seconds_for_point")));
            App.getEventBus().postSticky(staticValues);

            // Started after Home, so the welcome story sits above it in the task.
            if (!App.isLiteMode()) {
               Intent welcomeIntent = new Intent(activity, WelcomeStory.class);
               welcomeIntent.putExtra("friends_number_to_win", response.getFriendsNumberToWin());
               activity.startActivity(welcomeIntent);
            }

            // Registration closes so back from Home does not return to it.
            activity.finish();
         }
      };
      Response.ErrorListener errorListener = new Response.ErrorListener() {

         @Override
         public void onErrorResponse(VolleyError error) {
            // Every error is shown as an SMS code mismatch, and the REMOVE_USER type ties the
            // dialog's positive button to the back-stack reset.
            AlertDialogFragment.showAlertWithTitle(activity, activity.getString(R.string.registration_sms_code_does_not_match), 
                  activity.getString(R.string.registration_sms_code_verification_please_try_again), null, AppConstants.DialogType.REMOVE_USER, null, false);
         }
      };

      try {            
         App.getWsClient().confirmRegistrationCode(
               phoneNumber, 
               smsCode,
               countryCode,
               AppUtils.getDeviceId(),
               fbId,
               fb_token, 
               fbRevoke, 
               listener, errorListener);
      } catch (UnsupportedEncodingException e) {
         App.showErrorDialog(activity, e);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 1000 is the account picker result and 1001 the return from a recoverable Google auth
      // error; both run AccountTokenTask again.
      switch (requestCode) {
      case 1000:
         if (resultCode == RESULT_OK) {
            // A RESULT_OK result is expected to carry data with the account name.
            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new AccountTokenTask().execute();
         } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.pick_account, Toast.LENGTH_SHORT).show();
         }
         break;
      case 1001:
         if (resultCode == RESULT_OK) {
            new AccountTokenTask().execute();
         }
         break;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // Once the user-created step is showing, back sends the task to the background instead of
      // returning to earlier steps.
      if (this.getSupportFragmentManager().findFragmentByTag("registration_user_created") != null) {
         moveTaskToBack(true);
      } else {
         //Remove user Data
         if (this.getSupportFragmentManager().findFragmentByTag("registration_sms_verification") != null 
               && this.getSupportFragmentManager().findFragmentByTag("registration_user_details") == null) {
            verSmsCode = false;
            SettingsPrefs.putStringPref("registration_color", null);
            SettingsPrefs.putStringPref("registration_name", null);
            SettingsPrefs.putStringPref("registration_image", null);
            String filePath = getFilesDir() + File.separator + "ImgQuaderaProfileFile.jpg";
            File profFrFile = new File(filePath);
            if (profFrFile.exists()) {
               profFrFile.delete();
            }
         }
         super.onBackPressed();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_registration);

      // Only a fresh start resets Facebook and draft data; a recreated activity restores its
      // fields and keeps its restored fragments.
      if (savedInstanceState == null) {
         // Sign out of facebook first 
         FacebookUtils.logout();
         
         // Remove user Data
         SettingsPrefs.putStringPref("registration_color", null);
         SettingsPrefs.putStringPref("registration_name", null);
         SettingsPrefs.putStringPref("registration_image", null);
         String filePath = getFilesDir() + File.separator + "ImgQuaderaProfileFile.jpg";
         File profFrFile = new File(filePath);
         if (profFrFile.exists()) {
            profFrFile.delete();
         }

         PhoneNumberFragment phoneFrag = new PhoneNumberFragment();
         // commitAllowingStateLoss lets the commit proceed even if state has already been saved.
         getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneFrag, "registration_phone_number").commitAllowingStateLoss();
      } else {
         //Get phone number if it was created
         this.phoneNumber = savedInstanceState.getString("phoneNumber");
         this.countryCode = savedInstanceState.getString("countryCode");
         this.countryName = savedInstanceState.getString("countryName");
         this.smsCode = savedInstanceState.getString("smsCode");
         this.fbId = savedInstanceState.getString("fbId");
         this.fbToken = savedInstanceState.getString("fbToken");
         this.fbRevoke = savedInstanceState.getBoolean("fbRevoke", false);
         this.verSmsCode = savedInstanceState.getBoolean("verSmsCode", false);

      }

      // Create google token
      new AccountTokenTask().execute();

   }

   @Override
   public void onDialogPositive(DialogFragment dialog, AppConstants.DialogType dialogType, Bundle dialogOptions) {
      switch (dialogType) {

      // The server's response code is passed to SmsVerificationFragment as "confirmation_code"
      // together with the phone number.
      case SEND_SMS_CODE:
         Response.Listener<RegistrationPhoneResponse> listener = new Response.Listener<RegistrationPhoneResponse>() {

            @Override
            public void onResponse(RegistrationPhoneResponse response) {
               Fragment createUserNameFrag = new SmsVerificationFragment();
               Bundle bundle = new Bundle();
               bundle.putString("phone_number", phoneNumber);
               bundle.putString("confirmation_code", response.getCode());
               createUserNameFrag.setArguments(bundle);
               showFragment(createUserNameFrag, "registration_sms_verification");
            }
         };
         try {
            App.getWsClient().registerPhone(
                  phoneNumber,
                  googleToken, 
                  listener);
         } catch (UnsupportedEncodingException e) {
            App.showErrorDialog(this, e);
         }
         break;
      case REMOVE_USER:
         // Pops three back-stack entries, or four outside lite mode; setting verSmsCode true keeps
         // a second REMOVE_USER dialog from popping again.
         if (!verSmsCode) {
            FragmentManager fm = this.getSupportFragmentManager();
            // Pop the registration steps off the back stack
            fm.popBackStack();
            fm.popBackStack();
            fm.popBackStack();
            if (!App.isLiteMode()) {
               fm.popBackStack();
            }

            this.verSmsCode = true;
         }
         break;

      default:
         // Other dialog types go to the base class.
         super.onDialogPositive(dialog, dialogType, dialogOptions);
      }
   }
   
   /**
    * Stores the Facebook result for sendRegistration; with revoke set, the Facebook session is
    * logged out before user details show.
    */
   public void showUserDetails(String fb_id, String fb_token, boolean fb_revoke) {
      this.fbId = fb_id;
      this.fbToken = fb_token;
      this.fbRevoke = fb_revoke;
      
      if (this.fbRevoke) {
         FacebookUtils.logout();
      }
      
      Fragment createUserNameFrag = new UserDetailsFragment();
      showFragment(createUserNameFrag, "registration_user_details");
   }
   
   public void showFacebookConnect() {
      Fragment fetchFriendsFragment = new FacebookConnectFragment();
      showFragment(fetchFriendsFragment, "registration_fb_connect");
   }
   
   /**
    * Sends the values gathered by the earlier steps; smsCode and countryCode must be set by then.
    */
   public void sendRegistration() {
      registerAccount(Registration.this, phoneNumber, smsCode, countryCode, fbId, fbToken, fbRevoke);
   }
   
   /**
    * Volley errors posted as sticky events are removed before the dialog shows, so they appear
    * once.
    */
   public void onEventMainThread(VolleyError error) {
      App.getEventBus().removeStickyEvent(error);
      App.showErrorDialog(this, error);
   }
   
   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
       // The activity receives permission results, so they are forwarded to whichever of the two
       // tagged fragments is visible.
       super.onRequestPermissionsResult(requestCode, permissions, grantResults);

       UserDetailsFragment userDetailsFragment = (UserDetailsFragment) getSupportFragmentManager().findFragmentByTag("registration_user_details");
       if(userDetailsFragment != null && userDetailsFragment.isVisible()) {
           userDetailsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
       }

       InfoTextFragment infoTextFragment = (InfoTextFragment) getSupportFragmentManager().findFragmentByTag("registration_info_text");
       if(infoTextFragment != null && infoTextFragment.isVisible()) {
           infoTextFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
       }
   }

   private final class AccountTokenTask extends AsyncTask<Void, Void, String> {
      /**
       * Holds only the most recent failure; each failing account overwrites it.
       */
      private Exception lastError = null;

      private String fetchGoogleToken() {
         // Tries Google accounts in order and returns the first token obtained; no accounts or all
         // failing gives null.
         Account[] accounts = AccountManager.get(Registration.this.getApplicationContext()).getAccountsByType("com.google");
         for (Account account : accounts) {
            try {
               String token = GoogleAuthUtil.getToken(App.getInstance(), account.name,
                     "audience:server:client_id:SERVER_CLIENT_ID.apps.googleusercontent.com");
               return token;
            } catch (IOException e) {
               lastError = e;
            } catch (GoogleAuthException e) {
               lastError = e;

               // A recoverable error launches its fix-up screen with request code 1001, whose
               // success reruns the task; the loop still moves on to the next account.
               if (e instanceof UserRecoverableAuthException) {
                  UserRecoverableAuthException error = (UserRecoverableAuthException) e;
                  Intent recover = error.getIntent();
                  try {
                     startActivityForResult(recover, 1001);
                  } catch (ActivityNotFoundException ex) {
                     lastError = ex;
                  }
               }
            }
         }
         
         return null;
      }

      @Override
      protected String doInBackground(Void... v) {
         return fetchGoogleToken();
      }


      @Override
      protected void onPostExecute(String token) {
         // A null token from a failed fetch also replaces the previous value.
         Registration.this.googleToken = token;
         super.onPostExecute(token);
      }
   }
   
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Keys must match those read in onCreate, or the fields come back null or false.
      outState.putString("phoneNumber", this.phoneNumber);
      outState.putString("countryCode", this.countryCode);
      outState.putString("countryName", this.countryName);
      outState.putString("smsCode", this.smsCode);
      outState.putString("fbId", this.fbId);
      outState.putString("fbToken", this.fbToken);
      outState.putBoolean("fbRevoke", this.fbRevoke);
      outState.putBoolean("verSmsCode", this.verSmsCode);
   }
}

/*
 * Overlay offering ways to get more contacts: inviting people, adding a contact, editing contacts,
 * or closing. Each of the four buttons performs its action and then finishes the overlay, so it
 * never stays on screen after a choice. The two explanation lines are drawn as bulleted text.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.util.JidUtils;

public class GetMoreQuaderaContactsOverlay extends BaseTitleActivity implements View.OnClickListener {


    private Button inviteButton; // onCreate
    private Button addButton; // onCreate
    private Button editButton; // onCreate
    private Button closeButton; // onCreate

    private TextView bulletText1; // onCreate
    private TextView bulletText2;// onCreate

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.contBtnInvite) {
            startActivity(new Intent(this, InviteToQuadera.class));
            finish();

        } else if (v.getId() == R.id.contBtnAdd) {
            // The add and edit actions delegate to JidUtils with this activity as the context and
            // then finish.
            JidUtils.addContact(this);
            finish();

        } else if (v.getId() == R.id.contBtnEdit) {
            JidUtils.openContactEditor(this);
            finish();

        } else if (v.getId() == R.id.contBtnClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_more_quadera_contacts_overlay);
        // Stretches the window to full width while keeping its height to the content, so the
        // overlay does not fill the whole screen.
        getWindow().setLayout(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // set views
        bulletText1 = (TextView) findViewById(R.id.txtBulletedText1);
        bulletText2 = (TextView) findViewById(R.id.txtBulletedText2);
        inviteButton = (Button) findViewById(R.id.contBtnInvite);
        addButton = (Button) findViewById(R.id.contBtnAdd);
        editButton = (Button) findViewById(R.id.contBtnEdit);
        closeButton = (Button) findViewById(R.id.contBtnClose);

        // add listeners
        inviteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // make bullets
        String bullet1 = getString(R.string.invite_get_more_quadera_contacts_bullet1);
        SpannableString spannableString = new SpannableString(bullet1);
        // The BulletSpan leaves an 11-pixel gap between bullet and text. It covers the whole
        // string, so the paragraph starts with a single bullet.
        spannableString.setSpan(new BulletSpan(11), 0, bullet1.length(), 0);
        bulletText1.setText(spannableString);

        String bullet2 = getString(R.string.invite_get_more_quadera_contacts_bullet2);
        spannableString = new SpannableString(bullet2);
        spannableString.setSpan(new BulletSpan(11), 0, bullet2.length(), 0);
        bulletText2.setText(spannableString);
    }

}

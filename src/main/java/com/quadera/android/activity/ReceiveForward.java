package com.quadera.android.activity;

import android.os.Bundle;

import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.fragment.ReceiveForwardChats;

public class ReceiveForward extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReceiveForwardChats()).commit();
        }
    }
}

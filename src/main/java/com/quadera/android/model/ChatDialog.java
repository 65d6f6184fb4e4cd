package com.quadera.android.model;

import android.view.MotionEvent;
import android.view.View;

public abstract class ChatDialog {

    public enum Type {
        AUDIO, MEDIA
    }

    public abstract void show(int height);

    public abstract void hide();

    public abstract void cancel();

    public abstract View getLayoutRoot();

    public abstract ChatDialog.Type getType();

    public abstract void onBackPressed();

    public abstract void onTouchEvent(MotionEvent event);

    public void showRecorderLayout() {
        getLayoutRoot().setVisibility(View.VISIBLE);
    }
}

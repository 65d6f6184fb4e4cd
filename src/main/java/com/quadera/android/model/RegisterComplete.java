/*
 * Carries a registration result of points, seconds and a first-install flag, all set by the single
 * constructor and changeable later through setters.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class RegisterComplete implements Serializable {

    private int points;
    private int seconds;
    private boolean firstInstall;

    /**
     * No no-argument constructor exists, so every instance needs all three values up front.
     */
    public RegisterComplete(int points, int seconds, boolean firstInstall) {
        this.points = points;
        this.seconds = seconds;
        this.firstInstall = firstInstall;
    }

    public int getPoints() {
        return points;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

}

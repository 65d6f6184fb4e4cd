/*
 * Holds a user's points breakdown as int fields, mostly in pairs of a raw *_value count and the
 * *_points earned from it, plus a stored total, carried_over, max_points, time_left and a
 * lastConfirmedTime stamp. Every field starts at zero and changes only through its setter, with no
 * range or sign checks. Three getters add subsets of the *_points fields into group totals on each
 * call. None of them reads a *_value field or the stored points total, so the stored total and the
 * group sums can disagree.
 */
package com.quadera.android.model;

import java.io.Serializable;

public class Points implements Serializable {

    /**
     * Keeping this number fixed lets Java serialization read back instances written before a
     * compatible change such as adding a field; changing it makes earlier serialized data fail to
     * load.
     */
    private static final long serialVersionUID = 3331799986913405725L;
    private int points = 0;
    private int carried_over = 0;
    private int friends_joined_value = 0;
    private int friends_joined_points = 0;
    private int friends_won_value = 0;
    private int friends_won_points = 0;
    private int days_used_value = 0;
    private int days_used_points = 0;
    private int chatting_time_value = 0;
    private int chatting_time_points = 0;
    private int registered_value = 0;
    private int registered_points = 0;
    private int installed_value = 0;
    private int sm_fb_value = 0;
    private int sm_tw_value = 0;
    private int sm_google_value = 0;
    private int installed_points = 0;
    private int sm_fb_points = 0;
    private int sm_tw_points = 0;
    private int sm_google_points = 0;
    private int max_points = 0;
    private int time_left = 0;
    /**
     * The only long field; nothing in this class reads or compares it, so its unit and meaning are
     * set entirely by callers of setLastConfirmedTime.
     */
    private long lastConfirmedTime = 0;

    public Points() {
    }

    public int getCarried_over() {
        return carried_over;
    }

    public int getChatting_time_points() {
        return chatting_time_points;
    }

    public int getChatting_time_value() {
        return chatting_time_value;
    }

    public int getDays_used_points() {
        return days_used_points;
    }

    public int getDays_used_value() {
        return days_used_value;
    }

    public int getFriends_joined_points() {
        return friends_joined_points;
    }

    public int getFriends_joined_value() {
        return friends_joined_value;
    }

    public int getFriends_won_points() {
        return friends_won_points;
    }

    public int getFriends_won_value() {
        return friends_won_value;
    }

    public int getInstalled_points() {
        return installed_points;
    }

    public int getInstalled_value() {
        return installed_value;
    }

    public long getLastConfirmedTime() {
        return lastConfirmedTime;
    }

    public int getMax_points() {
        return max_points;
    }

    public int getPoints() {
        return points;
    }

    public int getRegistered_points() {
        return registered_points;
    }

    public int getRegistered_value() {
        return registered_value;
    }

    public int getSm_fb_points() {
        return sm_fb_points;
    }

    public int getSm_fb_value() {
        return sm_fb_value;
    }

    public int getSm_google_points() {
        return sm_google_points;
    }

    public int getSm_google_value() {
        return sm_google_value;
    }

    public int getSm_tw_points() {
        return sm_tw_points;
    }

    public int getSm_tw_value() {
        return sm_tw_value;
    }

    /**
     * Adds only the two friend-related point fields, e.g. 30 joined points plus 20 won points
     * gives 50; the matching *_value counts play no part.
     */
    public int getSumGrowingNetwork() {
        return (friends_joined_points + friends_won_points);
    }

    /**
     * Adds the five connection-related point fields (installed, the three sm_* ones and
     * registered), e.g. 10 + 5 + 5 + 5 + 25 = 45. As in the other sums, int addition wraps
     * silently on overflow rather than failing.
     */
    public int getSumStantingConnected()
    {
        return (installed_points + sm_fb_points + sm_tw_points + sm_google_points + registered_points);
    }

    /**
     * Adds days_used_points and chatting_time_points, e.g. 12 + 8 = 20, recomputed on every call
     * so it reflects any setter called since the last read.
     */
    public int getSumQuaderaUsing()
    {
        return (days_used_points + chatting_time_points);
    }

    public int getTime_left() {
        return time_left;
    }

    public void setCarried_over(int carried_over) {
        this.carried_over = carried_over;
    }

    public void setChatting_time_points(int chatting_time_points) {
        this.chatting_time_points = chatting_time_points;
    }

    public void setChatting_time_value(int chatting_time_value) {
        this.chatting_time_value = chatting_time_value;
    }

    public void setDays_used_points(int days_used_points) {
        this.days_used_points = days_used_points;
    }

    public void setDays_used_value(int days_used_value) {
        this.days_used_value = days_used_value;
    }

    public void setFriends_joined_points(int friends_joined_points) {
        this.friends_joined_points = friends_joined_points;
    }

    public void setFriends_joined_value(int friends_joined_value) {
        this.friends_joined_value = friends_joined_value;
    }

    public void setFriends_won_points(int friends_won_points) {
        this.friends_won_points = friends_won_points;
    }

    public void setFriends_won_value(int friends_won_value) {
        this.friends_won_value = friends_won_value;
    }

    public void setInstalled_points(int installed_points) {
        this.installed_points = installed_points;
    }

    public void setInstalled_value(int installed_value) {
        this.installed_value = installed_value;
    }

    public void setLastConfirmedTime(long lastConfirmedTime) {
        this.lastConfirmedTime = lastConfirmedTime;
    }

    /**
     * The only writer of max_points and the counterpart of getMax_points, despite the different
     * spelling of its name.
     */
    public void setMaxPoints(int max_points) {
        this.max_points = max_points;
    }

    /**
     * Stores the total as given; it is neither derived from nor checked against the three group
     * sums.
     */
    public void setPoints(int points) {
        this.points = points;
    }

    public void setRegistered_points(int registered_points) {
        this.registered_points = registered_points;
    }

    public void setRegistered_value(int registered_value) {
        this.registered_value = registered_value;
    }

    public void setSm_fb_points(int sm_fb_points) {
        this.sm_fb_points = sm_fb_points;
    }

    public void setSm_fb_value(int sm_fb_value) {
        this.sm_fb_value = sm_fb_value;
    }

    public void setSm_google_points(int sm_google_points) {
        this.sm_google_points = sm_google_points;
    }

    public void setSm_google_value(int sm_google_value) {
        this.sm_google_value = sm_google_value;
    }

    public void setSm_tw_points(int sm_tw_points) {
        this.sm_tw_points = sm_tw_points;
    }

    public void setSm_tw_value(int sm_tw_value) {
        this.sm_tw_value = sm_tw_value;
    }

    public void setTime_left(int time_left) {
        this.time_left = time_left;
    }

}

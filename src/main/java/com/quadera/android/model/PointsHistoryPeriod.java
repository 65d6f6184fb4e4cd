/*
 * One period of points history parsed from decimal strings: a start timestamp in seconds, the
 * points earned and the maximum available.
 */
package com.quadera.android.model;

import java.io.Serializable;
import java.util.Date;

public class PointsHistoryPeriod implements Serializable {

    private static final long serialVersionUID = 3616688960257446877L;
    private int start;
    private int points;
    private int max_points;

    public PointsHistoryPeriod() {

    }

    /**
     * Each argument goes through Integer.parseInt, so a null or non-numeric string throws
     * NumberFormatException and no object is built.
     */
    public PointsHistoryPeriod(String start, String points, String maxPoints) {
        this.start = Integer.parseInt(start);
        this.points = Integer.parseInt(points);
        this.max_points = Integer.parseInt(maxPoints);
    }

    public int getMax_points() {
        return max_points;
    }

    public int getPoints() {
        return points;
    }

    /**
     * The 1000L makes the multiply long; in int arithmetic any start above 2,147,483 would
     * overflow. Only the day of month, in the default time zone, is returned.
     */
    public int getStart() {
        Date startDate = new Date(start * 1000L); // *1000 is to convert
        // seconds to milliseconds
        return startDate.getDate();

    }

    public void setMax_points(String max_points) {
        this.max_points = Integer.parseInt(max_points);
    }

    public void setPoints(String points) {
        this.points = Integer.parseInt(points);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStart(String start) {
        this.start = Integer.parseInt(start);
    }
}

/*
 * One countdown tick takes a second off the shared Points, saves it and republishes it on the data
 * bus. TicketsFragment schedules it one second ahead.
 */
package com.quadera.android.fragment;

import com.quadera.android.App;
import com.quadera.android.model.Points;

final class PointsCountdown implements Runnable {
    final TicketsFragment ticketsFragment;
    final Points points;

    PointsCountdown(TicketsFragment fragment, Points points) {
        this.ticketsFragment = fragment;
        this.points = points;
    }

    @Override
    public void run() {
        points.setTime_left(points.getTime_left() - 1);
        App.savePoints(points);
        App.getDataBus().post(points);
    }
}

package com.torsara.player.hosting.launcher;

/**
 * Loads the schedule and starts it, resetting it automatically when asked.
 */
public interface IScheduleLoader {

    void load();

    void start(boolean autoreset);

}

package com.torsara.player.hosting.launcher;

/**
 * Loads the schedule and starts it, at once or after a random delay following a daily reboot.
 */
public interface IScheduleLoader {

    void load();

    void start(boolean afterDailyReboot);

}

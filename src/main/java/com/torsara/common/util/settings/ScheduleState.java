package com.torsara.common.util.settings;

/**
 * Stored by its constant name: UNKNOWN until setup finishes, AFTER_SETUP until the first schedule
 * is loaded, then SCHEDULE_LOADED.
 */
public enum ScheduleState {
    /**
     * Values are stored by constant name, so renaming a constant leaves stored values that no
     * longer match.
     */
    UNKNOWN,
    AFTER_SETUP,
    SCHEDULE_LOADED
}

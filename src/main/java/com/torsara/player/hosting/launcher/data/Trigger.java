/*
 * Holds one trigger's settings; each setter returns this same instance so calls can be chained.
 */
package com.torsara.player.hosting.launcher.data;

public class Trigger {
    /**
     * Stored as the enum constant's name, so getTriggerType converts it back with valueOf, which
     * throws if the field is still null or holds a name TriggerType does not define.
     */
    private String triggerType;
    private int percentage;
    private int timeInterval;

    public TriggerType getTriggerType() {
        return TriggerType.valueOf(triggerType);
    }

    public Trigger setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType.toString();
        return this;
    }

    public int getPercentage() {
        return percentage;
    }

    public Trigger setPercentage(int percentage) {
        this.percentage = percentage;
        return this;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public Trigger setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
        return this;
    }
}

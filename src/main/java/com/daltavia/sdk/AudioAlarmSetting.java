package com.daltavia.sdk;

/**
 * Sound-detection alarm settings, read and written by Get/SetAudioAlarmConfig.
 */
public class AudioAlarmSetting {
    public int isEnableAudioAlarm;
    public int audioAlarmSensitivity;
    public int linkage;
    public int triggerInterval;
    public int snapInterval;
    /**
     * One entry a weekday; each a 48-bit mask with one bit per half hour.
     */
    public long[] schedule;
}

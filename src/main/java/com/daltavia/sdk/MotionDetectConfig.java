package com.daltavia.sdk;

/**
 * Motion-detection settings, read and written by Get/SetMotionDetectConfig.
 */
public class MotionDetectConfig {
    public int isEnable;
    public int isMovAlarmEnable;
    public int isPirAlarmEnable;
    public int alarmType;
    public int linkage;
    public int sensitivity;
    public int triggerInterval;
    public int snapInterval;
    /**
     * One entry a weekday; each a 48-bit mask with one bit per half hour.
     */
    public long[] schedules;
    public int[] areas;
}

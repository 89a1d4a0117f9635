/*
 * Plain holder of DSM work mode, alarm switches, speed settings and video durations, exchanged
 * with onGetParam; it has no checks.
 */
package com.weltarix.recadascommunicator.bean;

public class DSMParamData {
    public int workMode;

    public int alarmSwitchState;

    public int driverAlarmState;

    public int alarmActiveSpeed;

    public boolean alarmWithAlarmID;

    public boolean frameWithPersonRect;

    public boolean videoRecord;

    public int videoPreDuration;

    public int videoAfterDuration;

    public int useSpeed;

    public int speedMode;

    public int speed;

}

/*
 * Mutable record of one alarm, keyed by alarmId: onAlarm in the callback stores it, and onAlarmGPS
 * later finds it by that id to overwrite its type, speed and location.
 */
package com.weltarix.recadascommunicator.bean;

public class AlarmData {
    public long alarmId;
    public int alarmType;
    public String alarmTime;
    public float speed;
    /**
     * Starts non-null, so getLocation never returns null unless setLocation is given null.
     */
    public String location = "";

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

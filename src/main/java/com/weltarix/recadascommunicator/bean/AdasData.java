/*
 * Plain holder of ADAS camera geometry, speed and ttc thresholds and alarm switches, exchanged
 * with onGetAdasParams; it has no logic, and every field starts at zero, null or false.
 */
package com.weltarix.recadascommunicator.bean;

public class AdasData {
    public String data;

    public int cameraHeight;

    public int cameraToWheel;

    public int carWidth;

    public int cameraToCenter;

    public int cameraToBumper;

    public int leftSensor;

    public int rightSensor;

    public int centerLine;

    public int speed1;

    public int speed2;

    public int ttc1;

    public int ttc2;

    public int landLine;

    public int coverLine;

    public int ldwAlarmEnable;

    public int fcwAlarmEnable;

    public int fcwTooNearEnable;

    public int overSpeed;

    public int alarmVideoRecord;

    public int limitSpeedEnable;

    public boolean frameWithPersonRect;
}

/*
 * Holds GPS module state passed to onGetLocationState.
 */
package com.weltarix.recadascommunicator.bean;

public class LocationModuleData {
    //GPS当前工作模式 0：正常，1：故障
    public int workType;

    public int moonNumber;

    //gps信号质量
    public String signal;

    public int gpsType;

}

/*
 * Holds a vehicle number string and an integer color code.
 */
package com.weltarix.recadascommunicator.bean;

public class CarInfoData {
    public String number;
    public int color;
}

/*
 * Pairs a type code and title with a checked flag; the no-argument constructor leaves it false.
 */
package com.weltarix.recadascommunicator.bean;

public class StateBean {
    public StateBean() {

    }
    public StateBean(int type, String title, boolean state) {
        this.type = type;
        this.title = title;
        this.isChecked = state;
    }
    public int type;
    public String title;
    public boolean isChecked;

}

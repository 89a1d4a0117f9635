/*
 * Pairs a type code and title with a count; the no-argument constructor leaves count 0 and title
 * null.
 */
package com.weltarix.recadascommunicator.bean;

public class CountBean {
    public int type;
    public String title;
    public int count;

    public CountBean() {

    }

    public CountBean(int type, String title, int count) {
        this.type = type;
        this.title = title;
        this.count = count;
    }
}

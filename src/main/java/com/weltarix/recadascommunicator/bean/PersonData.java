/*
 * Holds a person's raw id bytes, image bytes and name.
 */
package com.weltarix.recadascommunicator.bean;

public class PersonData {
    public byte[] personId;

    public byte[] imageData;

    public String personName;

}

/*
 * Holds a type code and time zone string; setTimeZone rejects null through a Kotlin intrinsic
 * check, so getTimeZone never returns null.
 */
package com.weltarix.recadascommunicator.bean;

import kotlin.jvm.internal.Intrinsics;

public final class TimeZoneBean {
    private int type;

    private String timeZone = "";

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getTimeZone() {
        return this.timeZone;
    }

    public final void setTimeZone(String timeZone) {
        Intrinsics.checkParameterIsNotNull(timeZone, "<set-?>");
        this.timeZone = timeZone;
    }
}

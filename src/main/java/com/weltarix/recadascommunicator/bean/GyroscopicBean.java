/*
 * Holds the work state and install state reported by onGetGyroscoState as integers, both 0 until
 * set, with no range check.
 */
package com.weltarix.recadascommunicator.bean;

public final class GyroscopicBean {
    private int workState;

    private int installState;

    public final int getWorkState() {
        return this.workState;
    }

    public final void setWorkState(int workState) {
        this.workState = workState;
    }

    public final int getInstallState() {
        return this.installState;
    }

    public final void setInstallState(int installState) {
        this.installState = installState;
    }

}

/*
 * Holds four integer line settings behind getters and setters, exchanged with onGetBsdParams. Each
 * value defaults to 0 until set, and no range is checked on the way in.
 */
package com.weltarix.recadascommunicator.bean;

public final class BsdParamData {
    private int topLine;

    private int bottomLine;

    private int leftLine;

    private int rightLine;

    public final int getTopLine() {
        return this.topLine;
    }

    public final void setTopLine(int topLine) {
        this.topLine = topLine;
    }

    public final int  getBottomLine() {
        return this.bottomLine;
    }

    public final void setBottomLine(int bottomLine) {
        this.bottomLine = bottomLine;
    }

    public final int getLeftLine() {
        return this.leftLine;
    }

    public final void setLeftLine(int leftLine) {
        this.leftLine = leftLine;
    }

    public final int getRightLine() {
        return this.rightLine;
    }

    public final void setRightLine(int rightLine) {
        this.rightLine = rightLine;
    }
}

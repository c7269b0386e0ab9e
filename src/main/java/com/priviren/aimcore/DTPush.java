/*
 * Holds three push flags, fixed at construction because no setters exist, and prints them through
 * toString.
 */
package com.priviren.aimcore;

public class DTPush {

    private boolean isOpenPush;
    private boolean isDetailPush;
    private boolean isNightPush;

    /**
     * The parameters come in the order open, night, detail, which differs from the order of the
     * fields, so callers must match the constructor and not the getters.
     */
    public DTPush(boolean isOpenPush, boolean isNightPush, boolean isDetailPush) {
        this.isOpenPush = isOpenPush;
        this.isDetailPush = isDetailPush;
        this.isNightPush = isNightPush;
    }


    public boolean isOpenPush() {
        return isOpenPush;
    }

    public boolean isDetailPush() {
        return isDetailPush;
    }

    public boolean isNightPush() {
        return isNightPush;
    }

    @Override
    public String toString() {
        return "DTPush{" +
                "isOpenPush=" + isOpenPush +
                ", isDetailPush=" + isDetailPush +
                ", isNightPush=" + isNightPush +
                '}';
    }
}

/*
 * Keeps one process-wide Boolean, false at start, read and replaced through static get and set.
 */
package com.dorvania.yicamera.receiver;

public class FlagHolder {
    private static Boolean flag =false;

    public static Boolean getFlag() {
        return flag;
    }

    public static void setFlag(Boolean flag) {
        FlagHolder.flag = flag;
    }
}

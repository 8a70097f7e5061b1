// Stand-in for the Nokia UI API's DeviceControl (a device feature), which cannot be had: it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}

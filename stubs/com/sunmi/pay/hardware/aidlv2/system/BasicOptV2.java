// Stand-in for the Sunmi terminal's system options (not served by any registry): keeps the
// navigation bar and status bar modes that the app sets.
package com.sunmi.pay.hardware.aidlv2.system;

public class BasicOptV2 {

    public int navigationBarVisibility = 1;
    public int statusBarDropDownMode = 0;

    public int setNavigationBarVisibility(int visibility) {
        navigationBarVisibility = visibility;
        return 0;
    }

    public int setStatusBarDropDownMode(int mode) {
        statusBarDropDownMode = mode;
        return 0;
    }
}

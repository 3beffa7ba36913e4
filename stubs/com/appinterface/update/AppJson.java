// Stand-in for the POS terminal app market's app description (com.appinterface.update, not
// served by any registry).
package com.appinterface.update;

public class AppJson {

    public String packageName;
    public String versionName;

    @Override
    public String toString() {
        return packageName + " " + versionName;
    }
}

// Stand-in for the XGD terminal SDK's entry point (not served by any registry): hands out the
// device engine.
package com.dorvovan.oaf.apiv3;

import android.content.Context;

public class APIProxy {

    private static DeviceEngine deviceEngine;

    public static DeviceEngine getDeviceEngine(Context context) {
        if (deviceEngine == null) {
            deviceEngine = new DeviceEngine();
        }
        return deviceEngine;
    }
}

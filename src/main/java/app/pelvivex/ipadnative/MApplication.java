/*
 * Keeps the running Application in a static field for getInstance and initializes SystemInfo with
 * it on creation. It also exposes static slots for card-reader and payment hardware handles, which
 * this class itself never assigns.
 */
package app.pelvivex.ipadnative;

import android.app.Application;

import app.pelvivex.utils.SystemInfo;

import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class MApplication extends Application {

    private static MApplication instance;

    // 新国都设备引擎
    public static DeviceEngine deviceEngine;
    // 商米设备操作
    public static BasicOptV2 mBasicOptV2;
    public static ReadCardOptV2 mReadCardOptV2;

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SystemInfo.create(this);
    }
}

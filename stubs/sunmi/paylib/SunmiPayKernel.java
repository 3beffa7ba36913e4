// Stand-in for the Sunmi pay SDK's kernel (sunmi.paylib, not served by any registry): binding
// to the terminal's pay service answers at once with the terminal's option objects.
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class SunmiPayKernel {

    private static final SunmiPayKernel instance = new SunmiPayKernel();

    public BasicOptV2 mBasicOptV2;
    public ReadCardOptV2 mReadCardOptV2;

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public static SunmiPayKernel getInstance() {
        return instance;
    }

    public void initPaySDK(Context context, final ConnectCallback callback) {
        mBasicOptV2 = new BasicOptV2();
        mReadCardOptV2 = new ReadCardOptV2();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectPaySDK();
            }
        });
    }
}

/*
 * Shares one helper that reports the device service as ready through a listener. bindService posts
 * a task to the main looper that calls onReady with an empty version, so the callback never runs
 * inside bindService itself. The listener is read when the task runs, so setServiceListener may
 * come before or after bindService as long as it is before that task runs. unbindService removes
 * the pending task and drops the listener.
 */
package app.pelvivex.utils;

import android.os.Handler;
import android.os.Looper;

import com.usdk.apiservice.aidl.rfreader.URFReader;

/**
 * 乐刷（联迪 usdk）收银机设备服务助手。
 * bindService 后服务就绪时在主线程回调 onReady；就绪前 unbindService 则不再回调。
 * 工程里没有 usdk 设备服务本身的接口：绑定即就绪（版本号为空），登记/注销无事可做，
 * 读卡器直接取 URFReader。
 */
public class DeviceHelper {

    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private ServiceReadyListener serviceListener;
    private Handler handler;
    private Runnable onServiceReady;

    public interface ServiceReadyListener {
        void onReady(String version);
    }

    public static DeviceHelper me() {
        return INSTANCE;
    }

    // 绑定设备服务：服务连上后通知监听者
    public void bindService() {
        handler = new Handler(Looper.getMainLooper());
        onServiceReady = new Runnable() {
            @Override
            public void run() {
                if (serviceListener != null) {
                    serviceListener.onReady("");
                }
            }
        };
        handler.post(onServiceReady);
    }

    public void setServiceListener(ServiceReadyListener listener) {
        serviceListener = listener;
    }

    // 向设备服务登记本应用（useEPayModule：是否使用电子支付模块）
    public void register(boolean useEPayModule) {
    }

    // 按设备名取射频读卡器（会员卡用 "USERCARD"）
    public URFReader getRFReader(String deviceName) {
        return new URFReader();
    }

    public void unregister() {
    }

    // 解绑设备服务：不再通知监听者
    public void unbindService() {
        if (handler != null) {
            handler.removeCallbacks(onServiceReady);
        }
        serviceListener = null;
    }
}

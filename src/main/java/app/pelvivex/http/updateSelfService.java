/*
 * Runs app self-update work through UpdateHelper when the service is started with a "type" extra.
 * onStartCommand reads that extra and calls update, download or install with this app's package
 * name. Each of those starts a new thread that calls the matching UpdateHelper method. Every
 * listener callback only calls super and logs state codes, progress or check results; nothing is
 * sent back to whoever started the service, so outcomes appear only in the log. A null Intent, or
 * a missing or unknown type, does nothing.
 */
package app.pelvivex.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.appinterface.update.AppJson;
import com.appinterface.update.UpdateHelper;
import com.appinterface.update.UpdateListener;

public class updateSelfService extends Service {
    public static final String AppID = "YOUR_APP_ID";
    /**
     * AppKey is passed to UpdateHelper.download and install; the check path passes only the
     * package name.
     */
    public static final String AppKey = "YOUR_APP_KEY";
    private static final String TAG = "updateSelfService";
    /**
     * Inside the anonymous Runnable and listener classes, this refers to those classes, so THIS is
     * what passes the service to UpdateHelper as the Context.
     */
    private final Context THIS = this;
    /**
     * The accepted values of the type extra; onStartCommand's switch ignores any other value.
     */
    public static final String CHECK = "check";
    public static final String DOWNLOAD = "download";
    public static final String INSTALL = "install";

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d("updateSelfService", "onBind");
        // Returning null refuses binding, so the service can only be used through startService.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("updateSelfService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a sticky service with a null Intent, and that case is skipped
        // here.
        if (intent != null) {
            String type = intent.getStringExtra("type");
            String packageName = this.THIS.getPackageName();
            Log.d("updateSelfService", packageName);
            if (type != null) {
                // check runs update. download runs with auto-install on and the network-type
                // check off. install runs install. Each runs only when packageName is non-null.
                switch (type) {
                    case CHECK:
                        if (packageName != null) {
                            update(packageName);
                        }
                        break;
                    case DOWNLOAD:
                        if (packageName != null) {
                            download(AppKey, packageName, true, false);
                        }
                        break;
                    case INSTALL:
                        if (packageName != null) {
                            install(AppKey, packageName);
                        }
                        break;
                }
            }
        }
        // super returns the default sticky start mode, so the system may restart the service later
        // with a null Intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    public void update(final String packageName) {

        // Each call gets its own thread, which keeps the UpdateHelper call off the main thread
        // where onStartCommand runs; two checks started close together run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper.checkUpdate(THIS, packageName, new UpdateListener() {
                    @Override
                    public void onStateChanged(int i) {
                        super.onStateChanged(i);
                        Log.d("updateSelfService", "onStateChanged: " + i);
                    }

                    @Override
                    public void onProgress(int i) {
                        super.onProgress(i);
                        Log.d("updateSelfService", "progress: " + i);
                    }

                    @Override
                    public void onCheckUpdateResult(int retCode, AppJson result) {
                        super.onCheckUpdateResult(retCode, result);
                        // Concatenation logs result through its toString, and a null result prints
                        // as null.
                        Log.d("updateSelfService", "retCode:" + retCode + "\nresult:" + result);
                    }


                });
            }
        }).start();
    }

    /**
     * Takes boxed Booleans and passes them on as given; onStartCommand always sends true and
     * false.
     */
    public void download(final String appkey, final String packageName, final Boolean isAutoInstall, final Boolean checkNetType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The -- markers in these log lines set download and install output apart from
                // check output under the same tag.
                UpdateHelper.download(THIS, appkey, packageName, isAutoInstall, checkNetType, new UpdateListener() {
                    @Override
                    public void onStateChanged(int i) {
                        super.onStateChanged(i);
                        Log.d("updateSelfService", "--onStateChanged-- " + i);
                    }

                    @Override
                    public void onProgress(int i) {
                        super.onProgress(i);
                        Log.d("updateSelfService", "--progress-- " + i);
                    }

                    @Override
                    public void onCheckUpdateResult(int retCode, AppJson result) {
                        super.onCheckUpdateResult(retCode, result);
                        Log.d("updateSelfService", "--retCode--" + retCode + "\n--result--" + result);
                    }
                });
            }
        }).start();
    }

    /**
     * Takes no auto-install or network-type flags; only the key and package name reach
     * UpdateHelper.install.
     */
    private void install(final String appkey, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateHelper.install(THIS, appkey, packageName, new UpdateListener() {
                    @Override
                    public void onStateChanged(int state) {
                        super.onStateChanged(state);
                        Log.d("updateSelfService", "--onStateChanged-- " + state);
                    }

                    @Override
                    public void onProgress(int progress) {
                        super.onProgress(progress);
                        Log.d("updateSelfService", "--progress-- " + progress);
                    }

                    @Override
                    public void onCheckUpdateResult(int retCode, AppJson result) {
                        super.onCheckUpdateResult(retCode, result);
                        Log.d("updateSelfService", "--onCheckUpdateResult retCode--" + retCode + "\n--result--" + result);
                    }

                });
            }
        }).start();
    }

    /**
     * Only calls super; threads that were already started keep running after the service is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
    }
}

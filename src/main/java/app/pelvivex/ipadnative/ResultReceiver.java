/*
 * Broadcast receiver whose onReceive does nothing with the intents it receives.
 */
package app.pelvivex.ipadnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听广播相关
 */

public class ResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

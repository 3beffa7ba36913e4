// Stand-in for the Sunmi terminal's card reader (not served by any registry). checkCard waits for
// a card with no time limit; presentCard (holding a member card to the terminal) answers the
// waiting check once, through findRFCard on the reader's own thread, as the terminal does.
// cancelCheckCard drops the waiting check.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

public class ReadCardOptV2 {

    // 等待刷卡的检卡回调（终端只有一个读卡器）
    private static CheckCardCallbackV2 pending;

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
        synchronized (ReadCardOptV2.class) {
            pending = callback;
        }
    }

    public void cancelCheckCard() throws RemoteException {
        synchronized (ReadCardOptV2.class) {
            pending = null;
        }
    }

    /**
     * A member card whose UID is {@code uuid} (hex, as the reader reports it) is held to the
     * reader. Answers the waiting check and returns once it is answered; false when no check was
     * waiting.
     */
    public static boolean presentCard(final String uuid) {
        final CheckCardCallbackV2 callback;
        synchronized (ReadCardOptV2.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return false;
        }
        try {
            callback.findRFCard(uuid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }
}

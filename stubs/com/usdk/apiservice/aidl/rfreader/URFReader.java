// Stand-in for the LANDI (usdk) terminal service's RF card reader (not served by any registry).
// searchCardAndActivate waits for a card with no time limit; presentCard (holding a member card to
// the reader) answers the waiting search once, through onActivate on the reader's own thread, as
// the service does. The app takes the UID out of the activation data by dropping two bytes before
// it and two after, so the stand-in frames the UID that way: 00 04 before it and 08 00 after it
// (a Mifare Classic 1K's ATQA and SAK, padded). halt drops the waiting search.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public class URFReader {

    // 等待刷卡的寻卡（终端只有一个读卡器）
    private static OnPassAndActiveListener pending;

    public void searchCardAndActivate(OnPassAndActiveListener listener) throws RemoteException {
        synchronized (URFReader.class) {
            pending = listener;
        }
    }

    public void halt() throws RemoteException {
        synchronized (URFReader.class) {
            pending = null;
        }
    }

    /**
     * A member card whose UID is {@code uid} is held to the reader. Answers the waiting search and
     * returns once it is answered; false when no search was waiting.
     */
    public static boolean presentCard(byte[] uid) {
        final OnPassAndActiveListener listener;
        synchronized (URFReader.class) {
            listener = pending;
            pending = null;
        }
        if (listener == null) {
            return false;
        }
        final byte[] responseData = new byte[uid.length + 4];
        responseData[0] = 0x00;
        responseData[1] = 0x04;
        System.arraycopy(uid, 0, responseData, 2, uid.length);
        responseData[uid.length + 2] = 0x08;
        responseData[uid.length + 3] = 0x00;
        try {
            listener.onActivate(responseData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }
}

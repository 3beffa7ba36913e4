// Stand-in for the Sunmi terminal's check-card callback (not served by any registry): the reader
// reports an RF card by its UID, or an error.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

public interface CheckCardCallbackV2 {

    void findRFCard(String uuid) throws RemoteException;

    void onError(int code, String message) throws RemoteException;
}

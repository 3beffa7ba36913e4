// Stand-in for the LANDI terminal SDK's login listener (not served by any registry): the device
// service's status after a login, 0 when logged in.
package com.dorsaza.upos.sdk.system;

public interface OnServiceStatusListener {

    void onStatus(int resCode);
}

// Stand-in for the Tencent location SDK's listener (com.tencent.map.geolocation, not served by any
// registry). error is 0 for a fix; otherwise location holds 0/0 and reason says why.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}

// Stand-in for the Tencent location SDK's fix type (com.tencent.map.geolocation, not served by any
// registry): the coordinates of one fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();
}

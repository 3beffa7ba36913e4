// Stand-in for the Tencent location SDK's request options (com.tencent.map.geolocation, not served
// by any registry). The app passes null, so it carries no options.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
}

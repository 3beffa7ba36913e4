// Stand-in for the XGD terminal SDK's device engine (not served by any registry).
package com.dorvovan.oaf.apiv3;

public class DeviceEngine {
}

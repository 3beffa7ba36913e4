// Stand-in for the XGD terminal SDK's card slots (not served by any registry).
package com.dorvovan.oaf.apiv3.device.reader;

public enum CardSlotTypeEnum {
    ICC1,
    RF
}

// Stand-in for the LANDI terminal SDK's card slots (not served by any registry).
package com.dorsaza.upos.sdk.cardslot;

public enum CardSlotTypeEnum {
    RF,
    ICC1,
    SWIPE
}

// Stand-in for the XGD terminal SDK's type A card details (not served by any registry): the card's
// UID, filled in by CardReader.getRfCardInfo.
package com.dorvovan.oaf.apiv3.device.reader;

public class TypeAInfoEntity {

    byte[] uid;

    public byte[] getUid() {
        return uid;
    }
}

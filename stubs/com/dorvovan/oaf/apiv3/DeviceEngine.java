// Stand-in for the XGD terminal SDK's device engine (not served by any registry): hands out the
// terminal's card reader.
package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.device.reader.CardReader;

public class DeviceEngine {

    private final CardReader cardReader = new CardReader();

    public CardReader getCardReader() {
        return cardReader;
    }
}

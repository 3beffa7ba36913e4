/*
 * The same room-action button adapter, but the constructor sets a larger cell layout after super,
 * so every inflated cell uses it.
 */
package app.pelvivex.adapter;

import android.content.Context;

import app.pelvivex.http.entity.RoomBtnItem;
import app.pelvivex.ipadnative.R;

import java.util.List;

/**
 * POS 扫码模式的操作按钮：与房台弹框的按钮相同，按钮更大。
 */
public class RoomPosBtnAdapter extends RoomBtnAdapter {

    public RoomPosBtnAdapter(Context c, List<RoomBtnItem> l) {
        super(c, l);
        layout = R.layout.griditem_roomposbtn;
    }
}

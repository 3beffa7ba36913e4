/*
 * Fills a grid of room-action buttons. Each cell is inflated from the layout in the layout field
 * and shows the button's icon text and title. The cell is dimmed to alpha 0.3 when the item's
 * right flag is false. Subclasses only change the layout.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.RoomBtnItem;
import app.pelvivex.ipadnative.R;

import java.util.List;

/**
 * 房台弹框的操作按钮：图标文字（RoomBtn.resource 为字符串资源）和按钮名称。没有权限的按钮仍显示，但变淡。
 */
public class RoomBtnAdapter extends BaseAdapter {
    Context context;
    List<RoomBtnItem> list;
    /**
     * The cell layout for every position. A subclass may replace it in its constructor, before any
     * view is inflated.
     */
    int layout = R.layout.griditem_roombtn;

    public RoomBtnAdapter(Context c, List<RoomBtnItem> l) {
        context = c;
        list = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View curView = view;
        // A recycled cell is reused as is. Every position uses the same layout, and each bind
        // resets text and alpha.
        if (curView == null) {
            curView = View.inflate(context, layout, null);
        }

        RoomBtnItem item = list.get(position);

        TextView imgBtnIcon = curView.findViewById(R.id.imgBtnIcon);
        TextView txtBtnTitle = curView.findViewById(R.id.txtBtnTitle);

        imgBtnIcon.setText(item.roomBtn.resource);//图标文字
        txtBtnTitle.setText(item.roomBtn.title);

        // 无权限的按钮变淡
        curView.setAlpha(item.right ? 1.0f : 0.3f);

        return curView;
    }
}

/*
 * Shows each package group as one grid row and sends taps back to the selection screen. A group
 * whose Flag is "0" shows the "必选" label and its own FD_Name. Any other group shows its group name
 * and the comma-joined names of its children. The shown count is the group's TCFZ_Count times the
 * shared static multiplier foodCount. Tapping the row's select control posts message 1, carrying
 * that PackItem, to SelectBeiXuanActivity's handler.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.dialog.SelectBeiXuanActivity;
import app.pelvivex.http.entity.PackItem;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Utils;

import java.util.List;

public class BeiXuanViewAdapter extends BaseAdapter
{
    /**
     * Static and shared by every instance. Each bind multiplies the group count by it; it starts
     * at 1.
     */
    public static float foodCount;
    Context context;
    List<PackItem> list;

    public BeiXuanViewAdapter(final Context context, final List<PackItem> list) {
        this.context = context;
        this.list = list;
    }

    static {
        BeiXuanViewAdapter.foodCount = 1.0f;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(final int position) {
        return this.list.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            itemView = View.inflate(this.context, R.layout.griditem_beixuan, null);
        }
        final PackItem packItem = this.list.get(position);
        final TextView txtType = itemView.findViewById(R.id.txtType);
        final TextView txtFoodName = itemView.findViewById(R.id.txtFoodName);
        final TextView txtCount = itemView.findViewById(R.id.txtCount);
        final TextView btnSelect = itemView.findViewById(R.id.btnSelect);
        // Flag "0" marks a fixed group. It has no child list to join, so the row shows the item's
        // own name.
        txtType.setText(packItem.Flag.equals("0") ? "必选" : packItem.TCFZ_GroupName);
        if (packItem.Flag.equals("0")) {
            txtFoodName.setText(packItem.FD_Name);
        }
        else {
            String names = "";
            // Joins child names with commas and no leading separator: children A and B give "A,B".
            // No children give an empty name.
            for (int i = 0; i < packItem.child.size(); ++i) {
                if (names.equals("")) {
                    names = packItem.child.get(i).FD_Name;
                }
                else {
                    names = names + "," + packItem.child.get(i).FD_Name;
                }
            }
            txtFoodName.setText(names);
        }
        // A foodCount of zero or less counts as 1. With TCFZ_Count 2, a foodCount of 3 shows 6,
        // while a foodCount of 0 shows 2.
        txtCount.setText(Utils.formatFloat(packItem.TCFZ_Count * (BeiXuanViewAdapter.foodCount > 0.0f ? BeiXuanViewAdapter.foodCount : 1.0f)));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Requires SelectBeiXuanActivity.INSTANCE and its handler to exist when the
                // control is tapped.
                SelectBeiXuanActivity.INSTANCE.mHandler.sendMessage(SelectBeiXuanActivity.INSTANCE.mHandler.obtainMessage(1, packItem));
            }
        });
        return itemView;
    }
}

/*
 * Backs a list where each row shows one food type's name above a nested grid of that type's foods.
 * getView inflates a fresh row layout on each call, sets the heading, picks the grid's column
 * count and gives the row's food list to a new FoodAdapter. Each row therefore owns its own inner
 * adapter.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.FoodListViewItem;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

import java.util.List;

public class FoodListViewAdapter extends BaseAdapter {
    List<FoodListViewItem> list;
    Context context;

    public FoodListViewAdapter(Context c, List<FoodListViewItem> lst) {
        context = c;
        list = lst;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FoodListViewItem data = list.get(position);
        View curView = View.inflate(context, R.layout.griditem_foodlistview, null);
        TextView txtTypeName = curView.findViewById(R.id.txtTypeName);
        txtTypeName.setText(data.type.FT_Name);
        MyGridView foodGirdView = curView.findViewById(R.id.foodGirdView);
        // Type ID "0" always gets one column. Other types get one column on mobile devices and two
        // elsewhere.
        if (data.type.FT_ID.equals("0")) {
            foodGirdView.setNumColumns(1);
        } else if (PubVariable.bIsMobileDevice) {
            foodGirdView.setNumColumns(1);
        } else {
            foodGirdView.setNumColumns(2);
        }
        FoodAdapter foodAdapter = new FoodAdapter(context, data.foods);
        foodGirdView.setAdapter(foodAdapter);

        return curView;
    }
}

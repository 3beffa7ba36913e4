/*
 * Shows TuanGouResultItem rows, each with a name line built from the item's Food or its Pay part,
 * plus an optional hint line. A row with a non-empty Hint is display-only. A row without one
 * becomes tappable: a tap stores the item in the shared PubVariable.tuanGouResultItem and then
 * sends the bare OnSelected message to SelectTuanGouItemActivity's handler, which reads the item
 * from there.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.dialog.SelectTuanGouItemActivity;
import app.pelvivex.http.result.TuanGouResultItem;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

import java.util.List;

public class TuanGouResultItemAdapter extends BaseAdapter {
    Context context;
    List<TuanGouResultItem> list;

    public TuanGouResultItemAdapter(Context c, List<TuanGouResultItem> l){
        context = c;
        list = l;
    }
    @Override
    public int getCount(){
        return  list.size();
    }
    @Override
    public Object getItem(int position) { return list.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View curView = view;
        if(curView == null){
            curView = View.inflate(context, R.layout.griditem_tuangouresultitem,null);
        }

        // final so the click listener created below can capture this row's item.
        final TuanGouResultItem item = list.get(i);

        TextView txtName,txtHint;

        txtName = curView.findViewById(R.id.txtName);
        txtHint = curView.findViewById(R.id.txtHint);

        // Food takes precedence when both parts are present; with neither, txtName keeps whatever
        // text the view already had.
        if(item.Food != null)
        {
            // Example: FD_Name "Tea", Count 2 and FD_DanWei "cup" give "Tea*2cup", with no spaces.
            txtName.setText(String.format("%s*%s%s",item.Food.FD_Name,item.Food.Count,item.Food.FD_DanWei));
        }
        else if(item.Pay != null)
        {
            txtName.setText(String.format("%s %s元",item.Pay.PW_Name,item.Pay.Amount));
        }

        // A null Hint and an empty Hint are treated alike.
        if(item.Hint!=null && !item.Hint.equals(""))
        {
            txtHint.setText(item.Hint);
            txtHint.setVisibility(View.VISIBLE);
            // Clearing matters for recycled views, where a hinted row could otherwise keep a
            // listener for an earlier row's item.
            txtName.setOnClickListener(null);
        }
        else{
            txtHint.setText("");
            // INVISIBLE still reserves the hint's space in the layout, unlike GONE.
            txtHint.setVisibility(View.INVISIBLE);

            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the message is sent, because OnSelected carries no object and the
                    // item has to be in place when it is handled.
                    PubVariable.tuanGouResultItem = item;
                    // Requires SelectTuanGouItemActivity.INSTANCE and its mHandler to be set at
                    // tap time.
                    SelectTuanGouItemActivity.INSTANCE.mHandler.sendEmptyMessage(SelectTuanGouItemActivity.OnSelected);
                }
            });
        }

        return curView;
    }
}

/*
 * The adapter holds no selection state: each bind sets the label text and a fresh listener. Taps
 * are routed to RoomStatusActivity through its static INSTANCE handler. When that activity or its
 * handler is missing, the tap is dropped silently.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.UISet;
import app.pelvivex.ipadnative.R;
import app.pelvivex.ipadnative.RoomStatusActivity;

import java.util.List;

/**
 * Lists UI sets by name. A tap posts ChangeUI carrying the UISet to RoomStatusActivity.
 */
public class UIViewAdapter extends BaseAdapter {
    Context context;
    List<UISet> list;

    public UIViewAdapter(Context c, List<UISet> l){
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
            curView = View.inflate(context, R.layout.griditem_ui,null);
        }

        // final so the listener below can capture it.
        final UISet item = list.get(i);

        TextView txtUIName;

        txtUIName = curView.findViewById(R.id.txtUIName);

        txtUIName.setText(item.UIS_Name);

        // A new listener per bind replaces the one left by the recycled view's previous row, so a
        // tap always carries the item currently shown.
        txtUIName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking both prevents a NullPointerException when either the activity instance
                // or its handler is unset.
                if(RoomStatusActivity.INSTANCE!=null && RoomStatusActivity.INSTANCE.mHandler!=null)
                {
                    // The UISet travels as the message's obj, with what = ChangeUI.
                    RoomStatusActivity.INSTANCE.mHandler.sendMessage(RoomStatusActivity.INSTANCE.mHandler.obtainMessage(RoomStatusActivity.ChangeUI,item));
                }
            }
        });

        return curView;
    }
}

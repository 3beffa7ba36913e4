/*
 * Fills a grid of group-buy sources, each cell showing the source's Name. A tap sends a
 * SelectTuanGouSource message carrying that source to the handler of TuanGouPayActivity.INSTANCE.
 * This relies on that static instance being set while the grid is shown.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.dialog.TuanGouPayActivity;
import app.pelvivex.http.entity.TuanGouSource;
import app.pelvivex.ipadnative.R;

import java.util.List;

/**
 * 团购来源格子。点击把该来源发给 TuanGouPayActivity（消息 SelectTuanGouSource）。
 */
public class TuanGouSourceAdapter extends BaseAdapter {
    Context context;
    List<TuanGouSource> list;

    public TuanGouSourceAdapter(Context c, List<TuanGouSource> l) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View curView = view;
        if (curView == null) {
            curView = View.inflate(context, R.layout.griditem_tuangousource, null);
        }

        // final so the click listener can capture it. The listener is set again on each bind, so a
        // recycled cell sends the source of its current position.
        final TuanGouSource source = list.get(i);

        TextView txtName = curView.findViewById(R.id.txtName);
        txtName.setText(source.Name);

        curView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obtainMessage(what, obj) stores the source in msg.obj for the pay dialog's
                // handler.
                TuanGouPayActivity.INSTANCE.mHandler.sendMessage(
                        TuanGouPayActivity.INSTANCE.mHandler.obtainMessage(TuanGouPayActivity.SelectTuanGouSource, source));
            }
        });

        return curView;
    }
}

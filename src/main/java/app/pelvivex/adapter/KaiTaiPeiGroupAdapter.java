/*
 * Renders one cell per KaiTaiPeiGroup, showing group.title and an embedded MyListView that lists
 * the group's CartFoodItem entries through KaiTaiPeiItemAdapter. It is the outer level of a
 * two-level list, and any click handling lives in the inner rows.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.KaiTaiPeiGroup;
import app.pelvivex.ipadnative.R;

import java.util.List;

public class KaiTaiPeiGroupAdapter extends BaseAdapter{
	
	Context context;
    List<KaiTaiPeiGroup> list;

    public KaiTaiPeiGroupAdapter(Context c, List<KaiTaiPeiGroup> lst) {
        context = c;
        list = lst;
    }

    @Override
    public int getCount() {
        return list.size();//总数
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);//item
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewTag", "SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View curView = view;
         
        if(curView == null)            
        {              
            curView = View.inflate(context, R.layout.griditem_kaitaipeigroup, null);     
        }
 
        KaiTaiPeiGroup group =  list.get(position);
            
        TextView txtGroupName = curView.findViewById(R.id.txtGroupName);
        txtGroupName.setText(group.title);

        MyListView gridView = curView.findViewById(R.id.gridView);

        // A new inner adapter is built on every getView call, recycled cells included. The nested
        // list therefore always shows the current group.list and never the group that last used
        // this cell.
        KaiTaiPeiItemAdapter adapter= new KaiTaiPeiItemAdapter(context, group.list);
        gridView.setAdapter(adapter);//设置适配器

        return curView;
    }	
}

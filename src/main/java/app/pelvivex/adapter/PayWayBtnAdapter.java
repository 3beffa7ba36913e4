/*
 * Renders pay-way buttons from RoomBtn entries, each showing an icon-font glyph from resource, a
 * title and an extra line. Rows get no click listeners here, so any click handling is left to the
 * grid that hosts them.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.RoomBtn;
import app.pelvivex.ipadnative.R;

import java.util.List;

public class PayWayBtnAdapter extends BaseAdapter{
	
	Context context;
    List<RoomBtn> list;//用list

    public PayWayBtnAdapter(Context c, List<RoomBtn> lst) {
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
            curView = View.inflate(context, R.layout.griditem_paywaybtn, null);     
        }
 
        RoomBtn roomBtn =  list.get(position);
            
        TextView imgBtnIcon = curView.findViewById(R.id.imgBtnIcon);
        TextView txtBtnTitle = curView.findViewById(R.id.txtBtnTitle);
        TextView txtBtnExtra = curView.findViewById(R.id.txtBtnExtra);

        // resource goes to setText(int), so it must be a valid string resource id.
        imgBtnIcon.setText(roomBtn.resource);//字体图标
        txtBtnTitle.setText(roomBtn.title);
        txtBtnExtra.setText(roomBtn.extra);

        // When NeedScan is "1", the (扫码核销) label replaces whatever extra text the entry had. A
        // null or any other value keeps extra. Because extra is set on every call, a recycled cell
        // never keeps the previous label.
        if(roomBtn.NeedScan != null && roomBtn.NeedScan.equals("1")){//需要扫码核销
            txtBtnExtra.setText("(扫码核销)");
        }

        return curView;
    }	
}

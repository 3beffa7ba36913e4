/*
 * Binds a list of MasterItem records to grid cells inflated from griditem_his, one cell per list
 * element. Each cell shows the 订台人 value, and the 开台 and 离台 timestamps formatted as HH:mm. The
 * entry whose MT_ID matches PubVariable.selectRoom gets a check mark and the theme's mainColor,
 * while every other entry uses subColor. The list is kept by reference, not copied, and selectRoom
 * and rootColor must be set before the grid is drawn.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.MasterItem;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class HisViewAdapter  extends BaseAdapter{
	
	Context context;
    List<MasterItem> list;//用list

    public HisViewAdapter(Context c, List<MasterItem> lst) {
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
         
        // A recycled cell passed in by the grid is reused as is. Both colour branches below set
        // text and colour on all four views, so a reused cell never keeps an earlier row's check
        // mark or highlight.
        if(curView == null)            
        {              
            curView = View.inflate(context, R.layout.griditem_his, null);     
        }
 
        MasterItem masterItem =  list.get(position);
            
        TextView txtChoise= curView.findViewById(R.id.txtChoise);
        TextView txtReserve = curView.findViewById(R.id.txtReserve);
        TextView txtCheckIn = curView.findViewById(R.id.txtCheckIn);
        TextView txtCheckOut = curView.findViewById(R.id.txtCheckOut);

        //若是当前开台则改颜色
        if(PubVariable.selectRoom.MT_ID.equals(masterItem.MT_ID)){//当前开台
        	txtChoise.setText("√");
        	txtChoise.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        	txtReserve.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        	txtCheckIn.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        	txtCheckOut.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        }else{
        	txtChoise.setText("");
        	txtChoise.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        	txtReserve.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        	txtCheckIn.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        	txtCheckOut.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        }
        txtReserve.setText(masterItem.订台人);
        txtCheckIn.setText(Utils.stampToTime(masterItem.开台, "HH:mm"));
        txtCheckOut.setText(Utils.stampToTime(masterItem.离台, "HH:mm"));
        
        return curView;
    }	
}

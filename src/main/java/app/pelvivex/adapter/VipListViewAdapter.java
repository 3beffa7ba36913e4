/*
 * Lists membership cards (VipInfo) as rows with a check column, card number, type name and
 * combined balance. The highlighted row is the one whose ID equals that of
 * VipListActivity.tempVip, a static field read at every bind. That row gets a "√" and mainColor
 * text; every other row gets a blank check and subColor text. To move the highlight, tempVip must
 * be replaced and the list bound again.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.dialog.VipListActivity;
import app.pelvivex.http.entity.VipInfo;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class VipListViewAdapter extends BaseAdapter {
    Context context;
    List<VipInfo> list;

    public VipListViewAdapter(Context c, List<VipInfo> l){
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
            curView = View.inflate(context, R.layout.griditem_viplist,null);
        }

        final VipInfo vip = list.get(i);

        TextView txtChoise;
        TextView txtCardNo;
        TextView txtCardType;
        TextView txtCardBalance;

        txtChoise = curView.findViewById(R.id.txtChoise);
        txtCardNo = curView.findViewById(R.id.txtCardNo);
        txtCardType = curView.findViewById(R.id.txtCardType);
        txtCardBalance = curView.findViewById(R.id.txtCardBalance);

        // Requires tempVip and its ID to be non-null; a null vip.ID just compares unequal.
        if(VipListActivity.tempVip.ID.equals(vip.ID))
        {
            // Both branches set the mark and all four colors, because recycled rows keep their old
            // ones.
            txtChoise.setText("√");
            txtChoise.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
            txtCardNo.setTextColor(Utils.parseColor((PubVariable.rootColor.mainColor)));
            txtCardType.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
            txtCardBalance.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        }
        else {
            txtChoise.setText("");
            txtChoise.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
            txtCardNo.setTextColor(Utils.parseColor((PubVariable.rootColor.subColor)));
            txtCardType.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
            txtCardBalance.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        }

        txtCardNo.setText(vip.No);
        txtCardType.setText(vip.TypeName);
        // The shown balance is the free balance plus the paid balance. For example, "20" and
        // "80.5" sum to 100.5 before Utils.formatFloat turns it into text. The sum is a float, so
        // amounts with many digits can lose precision.
        float balance = Utils.strToFloat(vip.BalanceOfFree) + Utils.strToFloat(vip.BalanceOfPayed);
        txtCardBalance.setText(Utils.formatFloat(balance));

        return curView;
    }
}

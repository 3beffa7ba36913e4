/*
 * Lists the PayInfo entries of a mixed payment, each showing an icon from Utils.getPayWayIcon, the
 * pay-way name and the Amount. Row actions are not handled here: editing sends EditPayInfo and
 * removing sends DeletePayInfo, each with the PayInfo, to MixedPayActivity.INSTANCE.mHandler. That
 * handler must be set while the list is shown. Whether an entry can be edited depends only on
 * out_trade_no being null or empty.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.PayInfo;
import app.pelvivex.ipadnative.MixedPayActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Utils;

import java.util.List;

public class PayInfoItemAdapter  extends BaseAdapter{
	
	Context context;
    List<PayInfo> list;//用list

    public PayInfoItemAdapter(Context c, List<PayInfo> lst) {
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
            curView = View.inflate(context, R.layout.griditem_payinfoitem, null);     
        }
 
        final PayInfo payInfo =  list.get(position);
            
        LinearLayout layoutMoney = curView.findViewById(R.id.layoutMoney);
        TextView imgBtnIcon = curView.findViewById(R.id.imgBtnIcon);
        TextView txtPayWayName = curView.findViewById(R.id.txtPayWayName);
        TextView txtPayWayMoney = curView.findViewById(R.id.txtPayWayMoney);
        TextView txtGaiMoney = curView.findViewById(R.id.txtGaiMoney);
        TextView txtUndo = curView.findViewById(R.id.txtUndo);
        TextView txtDescript = curView.findViewById(R.id.txtDescript);

        int resource = Utils.getPayWayIcon(payInfo.PW_ID, payInfo.PW_Name);
        // setText(int) treats the value as a string resource id, so getPayWayIcon must return one.
        // The glyph is drawn by the icon font in a TextView.
        imgBtnIcon.setText(resource);//字体图标
        txtPayWayName.setText(payInfo.PW_Name);
        txtPayWayMoney.setText(payInfo.Amount);

        //若为外部平台交易号就改撤销
        if(payInfo.out_trade_no == null || payInfo.out_trade_no.equals("")){
            // Entries without an external trade number can be edited (EditPayInfo) and deleted. Ones
            // with it can only be reversed, and the edit click is removed so recycled rows don't
            // keep it.
            txtGaiMoney.setVisibility(View.VISIBLE);
            txtUndo.setText("删除");

            layoutMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MixedPayActivity.INSTANCE.mHandler.sendMessage(MixedPayActivity.INSTANCE.mHandler.obtainMessage(MixedPayActivity.EditPayInfo, payInfo));
                }});
        }else{
            txtGaiMoney.setVisibility(View.GONE);
            txtUndo.setText("撤销");

            layoutMoney.setOnClickListener(null);
        }

        String sDescript = "";
        // PW_ID must be non-null. For PAY_VIP and PAY_JFDX, VIP must be non-null, and its No and
        // Name form the description. Every other pay way gets an empty description, and the view
        // is set to GONE.
        if(payInfo.PW_ID.equals("PAY_VIP") || payInfo.PW_ID.equals("PAY_JFDX")){
            sDescript = "卡号:"+payInfo.VIP.No+"，持卡人:"+payInfo.VIP.Name;
        }
        txtDescript.setText(sDescript);
        txtDescript.setVisibility(sDescript.equals("") ? View.GONE : View.VISIBLE);


        // Delete and reverse both send DeletePayInfo. Which one applies is decided by the receiver
        // from the same PayInfo.
        txtUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* 防止连续点击 */
                if(Utils.isFastClick())
                    return;

                //删除当前付款方式
                MixedPayActivity.INSTANCE.mHandler.sendMessage(MixedPayActivity.INSTANCE.mHandler.obtainMessage(MixedPayActivity.DeletePayInfo, payInfo));
            }});

        return curView;
    }	
}

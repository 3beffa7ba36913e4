/*
 * Renders one CartFoodItem per row, showing its name and either its quantity or a sold-out label.
 * The item's flags decide which controls appear: a selection marker for isKeXuanFood dishes, pack
 * details with a change button when FT_Flag is "2", and a taste-requirement button. Picking an
 * optional dish posts message 16 with FD_ID to InputFoodActivity.INSTANCE.mHandler. Pack and taste
 * changes instead hand the item to SelectPackChildActivity or SelectPrintRequireActivity and start
 * that activity. Those INSTANCE fields must be set while rows can be clicked.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.dialog.SelectKaiTaiPeiActivity;
import app.pelvivex.dialog.SelectPackChildActivity;
import app.pelvivex.dialog.SelectPrintRequireActivity;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.LabelValue;
import app.pelvivex.http.entity.PackSelectedInfo;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import java.util.List;

public class KaiTaiPeiItemAdapter extends BaseAdapter{
	
	Context context;
    List<CartFoodItem> list;//用list

    public KaiTaiPeiItemAdapter(Context c, List<CartFoodItem> lst) {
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
            curView = View.inflate(context, R.layout.griditem_kaitaipeiitem, null);     
        }
 
        CartFoodItem item =  list.get(position);//获取当前菜品
            
        LinearLayout layoutFoodName = curView.findViewById(R.id.layoutFoodName);
        FrameLayout   layoutSelect    = curView.findViewById(R.id.layoutSelect);
        TextView txtSelected    = curView.findViewById(R.id.txtSelected);
        TextView txtFoodName    = curView.findViewById(R.id.txtFoodName);
        TextView txtFoodCount  = curView.findViewById(R.id.txtFoodCount);
        
        //显示菜名、数量
        txtFoodName.setText(item.FD_Name);
        // The sold-out check is null-safe, and any SoldOut value other than "1" falls through to
        // the quantity text. That text is the formatted F_Quantity followed directly by FD_DanWei,
        // with no separator.
        if(item.SoldOut != null && item.SoldOut.equals("1")){//已售罄
        	txtFoodCount.setText("已售罄");
        }else{
            txtFoodCount.setText(Utils.formatFloat(item.F_Quantity) + item.FD_DanWei);
        }

        // layoutSelect is shown only for optional dishes. txtSelected uses INVISIBLE rather than
        // GONE, so the marker's space is kept whether or not the dish is chosen.
        layoutSelect.setVisibility(item.isKeXuanFood ? View.VISIBLE : View.GONE);
        txtSelected.setVisibility(item.isKeXuanAndSelected ? View.VISIBLE : View.INVISIBLE);

        //可选菜品且自身未被选则增加点击事件
        if(item.isKeXuanFood && !item.isKeXuanAndSelected){
            layoutFoodName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sold-out is checked again at click time and shown as an alert on
                    // SelectKaiTaiPeiActivity.INSTANCE instead of posting the message.
                    if(item.SoldOut != null && item.SoldOut.equals("1")){//已售罄
                        Tools.alertInfo(SelectKaiTaiPeiActivity.INSTANCE, String.format("%s 已售罄！", item.FD_Name));
                        return;
                    }
                    // Posts message code 16 carrying FD_ID, and InputFoodActivity's handler does
                    // the actual selection. The adapter changes no item state itself.
                    InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(16, item.FD_ID));
                }});
        }else{
            layoutFoodName.setOnClickListener(null);
        }


        TextView txtPackInfo = curView.findViewById(R.id.txtPackInfo);
        TextView txtChangePack = curView.findViewById(R.id.txtChangePack);

        //若为套餐菜品
        if(item.FT_Flag.equals("2")){
            PackSelectedInfo packSelectedInfo = Utils.getPackSelectedInfo(item);

            String html = "<font color='" + PubVariable.rootColor.mainColor + "'>%s：</font>%s";
            String innerHtml = "";
            // Each label/value pair in infoAry becomes a mainColor label, then "：", then the
            // value, with "；" between pairs. For example, pairs A/x and B/y give A：x；B：y. An empty
            // infoAry leaves the text view empty but still visible.
            for(int i=0; i<packSelectedInfo.infoAry.size(); i++){
                LabelValue labelValue = packSelectedInfo.infoAry.get(i);
                if(innerHtml.equals("")){
                    innerHtml = String.format(html, labelValue.label, labelValue.value);
                }else{
                    innerHtml += "；" + String.format(html, labelValue.label, labelValue.value);
                }
            }

            txtPackInfo.setText(Html.fromHtml(innerHtml));
            txtPackInfo.setVisibility(View.VISIBLE);

            //若可改套餐子项或口味则显示修改按钮
            txtChangePack.setVisibility(packSelectedInfo.canChangePackChild || packSelectedInfo.canChangeKouWei ? View.VISIBLE : View.GONE);
            // This follows the same rule as the name click and overrides the pack-info check
            // above: an unselected optional dish never shows the change button.
            if(item.isKeXuanFood && !item.isKeXuanAndSelected){
                txtChangePack.setVisibility(View.GONE);
            }

            // The listener is attached even when the button is hidden. initPackFood is given the
            // item and its FD_ID before the activity is started.
            txtChangePack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectPackChildActivity.initPackFood(item, item.FD_ID);
                    Intent intent = new Intent(context, SelectPackChildActivity.class);
                    context.startActivity(intent);
                }});
        }else{
            txtPackInfo.setVisibility(View.GONE);
            txtChangePack.setVisibility(View.GONE);
        }

        TextView txtKouWeiValue = curView.findViewById(R.id.txtKouWeiValue);
        TextView txtKouWeiBtn = curView.findViewById(R.id.txtKouWeiBtn);

        //已输入数量且有口味要求才显示口味和改口味按钮
        if(item.F_Quantity > 0 && !item.CPYQ_ID.equals("")){
            if(item.CPYQ_Name.equals("")){//未选择口味
                txtKouWeiValue.setVisibility(View.INVISIBLE);
                txtKouWeiBtn.setText("选口味");
                txtKouWeiBtn.setVisibility(View.VISIBLE);
            }else{//已选择口味
                txtKouWeiValue.setVisibility(View.VISIBLE);
                txtKouWeiValue.setText("("+ item.CPYQ_Name + ")");
                txtKouWeiBtn.setText("改口味");
                txtKouWeiBtn.setVisibility(View.VISIBLE);
            }
        }else{
            txtKouWeiValue.setVisibility(View.GONE);
            txtKouWeiBtn.setVisibility(View.GONE);
        }

        //可选菜品且自身未被选则不显示改口味按钮
        if(item.isKeXuanFood && !item.isKeXuanAndSelected){
            // This runs after the taste branch, so it overrides any VISIBLE set there.
            txtKouWeiBtn.setVisibility(View.GONE);
        }

        txtKouWeiBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // The item is handed over through a static field, so that field holds only the
                // most recently clicked item.
                SelectPrintRequireActivity.cartFoodItem = item;

                Intent intent = new Intent(context, SelectPrintRequireActivity.class);
                context.startActivity(intent);
            }
        });

        return curView;
    }	
}

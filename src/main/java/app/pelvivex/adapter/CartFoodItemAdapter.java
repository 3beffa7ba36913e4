/*
 * Binds one CartFoodItem to a cart row and decides, from the item's fields, which controls the row
 * shows. These cover the editable price, the member price, the salesperson, the taste choice,
 * quantity changes, delete, the package summary and a tag. Taps never change the item here. They
 * post messages to the static handlers of CartActivity or InputFoodActivity, call
 * InputFoodActivity.processAddFood, or place the item in static state before starting
 * SelectPrintRequireActivity or SelectPackChildActivity. The isTuanGouFood flag is fixed at
 * construction and hides delete and quantity changes for every row.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.component.TextView_cartPrintRequireBtn;
import app.pelvivex.dialog.SelectPackChildActivity;
import app.pelvivex.dialog.SelectPrintRequireActivity;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.LabelValue;
import app.pelvivex.http.entity.PackSelectedInfo;
import app.pelvivex.ipadnative.CartActivity;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

/**
 * Cart row adapter. Rows are recycled, so each branch sets every view's visibility and text
 * itself. A view that is not set keeps the state of the item last bound to that row.
 */
public class CartFoodItemAdapter extends BaseAdapter
{
    Context context;
    /**
     * When true, delete and the quantity controls stay hidden on every row, whatever the item
     * holds.
     */
    boolean isTuanGouFood;
    List<CartFoodItem> list;

    public CartFoodItemAdapter(final Context context, final List<CartFoodItem> list, final boolean isTuanGouFood) {
        this.context = context;
        this.list = list;
        this.isTuanGouFood = isTuanGouFood;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(final int position) {
        return this.list.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            itemView = View.inflate(this.context, R.layout.griditem_cartfooditem, null);
        }
        final CartFoodItem cartFoodItem = this.list.get(position);
        final LinearLayout layoutTuiXiao = itemView.findViewById(R.id.layoutTuiXiao);
        final TextView txtFoodName = itemView.findViewById(R.id.txtFoodName);
        final TextView txtPrice = itemView.findViewById(R.id.txtPrice);
        final TextView txtPriceBtn = itemView.findViewById(R.id.txtPriceBtn);
        // The price button shows only when FD_KeGaiDanJia is positive; a value of 0 hides it.
        txtPriceBtn.setVisibility(cartFoodItem.FD_KeGaiDanJia > 0 ? View.VISIBLE : View.GONE);
        final TextView txtVipPrice = itemView.findViewById(R.id.txtVipPrice);
        txtFoodName.setText(cartFoodItem.FD_Name);
        txtPrice.setText("¥" + Utils.formatFloat(cartFoodItem.FD_Price));
        String vipPriceText;
        // The member price shows only when it is positive and differs from the normal price. Price
        // 20 with member price 18 shows "会员价:" followed by the formatted 18. Equal prices, or a
        // member price of 0, leave the text empty and the view GONE.
        if (cartFoodItem.FD_VipPrice > 0.0f && cartFoodItem.FD_VipPrice != cartFoodItem.FD_Price) {
            vipPriceText = "会员价:" + Utils.formatFloat(cartFoodItem.FD_VipPrice);
        }
        else {
            vipPriceText = "";
        }
        txtVipPrice.setText(vipPriceText);
        txtVipPrice.setVisibility(vipPriceText.equals("") ? View.GONE : View.VISIBLE);
        final TextView imgMinis = itemView.findViewById(R.id.imgMinis);
        final TextView txtCount = itemView.findViewById(R.id.txtCount);
        final TextView imgAdd = itemView.findViewById(R.id.imgAdd);
        final TextView txtDelete = itemView.findViewById(R.id.txtDelete);
        // An empty ServiceID shows layoutTuiXiao; delete also needs the list not to be group-buy.
        // A row with a non-empty ServiceID loses both.
        layoutTuiXiao.setVisibility(cartFoodItem.ServiceID.equals("") ? View.VISIBLE : View.GONE);
        txtDelete.setVisibility(cartFoodItem.ServiceID.equals("") && !this.isTuanGouFood ? View.VISIBLE : View.GONE);
        final TextView txtCartFoodTag = itemView.findViewById(R.id.txtCartFoodTag);
        txtCount.setText(Utils.formatFloat(cartFoodItem.F_Quantity));
        final TextView label = itemView.findViewById(R.id.txtTuiXiaoRenLabel);
        final TextView value = itemView.findViewById(R.id.txtTuiXiaoRenValue);
        final TextView_cartPrintRequireBtn tuiXiaoRenBtn = itemView.findViewById(R.id.txtTuiXiaoRenBtn);
        String clerkNames = "";
        // Joins salesperson names with commas: ClerkNames A and B give "A,B". An empty flower list
        // leaves the text empty, so the row shows the "选择推销人" prompt in place of a label and
        // value.
        for (int i = 0; i < cartFoodItem.flower.size(); ++i) {
            clerkNames = clerkNames + (clerkNames.equals("") ? "" : ",") + cartFoodItem.flower.get(i).ClerkName;
        }
        if (clerkNames.equals("")) {
            label.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            tuiXiaoRenBtn.setVisibility(View.VISIBLE);
            tuiXiaoRenBtn.setText("选择推销人");
        }
        else {
            label.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
            value.setText(clerkNames);
            tuiXiaoRenBtn.setVisibility(View.VISIBLE);
            tuiXiaoRenBtn.setText("更改");
        }
        // Only the button is hidden here. The label and value stay as set above, so existing
        // salesperson names still show.
        if (cartFoodItem.FT_Flag.equals("3")) {
            tuiXiaoRenBtn.setVisibility(View.GONE);
        }
        // InputFoodActivity takes handler code 5 for minus and 4 for add. Each activity's INSTANCE
        // must be set when the view is tapped.
        tuiXiaoRenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                CartActivity.INSTANCE.mHandler.sendMessage(CartActivity.INSTANCE.mHandler.obtainMessage(CartActivity.ClickCartTiChengRen, cartFoodItem));
            }
        });
        final TextView kouWeiLabel = itemView.findViewById(R.id.txtKouWeiLabel);
        final TextView kouWeiValue = itemView.findViewById(R.id.txtKouWeiValue);
        final TextView_cartPrintRequireBtn kouWeiBtn = itemView.findViewById(R.id.txtKouWeiBtn);
        // The taste controls need a positive quantity and a non-empty CPYQ_ID. With no taste
        // chosen yet, the value view is INVISIBLE and keeps its space, while the label is GONE.
        if (cartFoodItem != null && cartFoodItem.F_Quantity > 0.0f && !cartFoodItem.CPYQ_ID.equals("")) {
            // a recycled row may have hidden the button
            kouWeiBtn.setVisibility(View.VISIBLE);
            if (cartFoodItem.CPYQ_Name.equals("")) {
                kouWeiLabel.setVisibility(View.GONE);
                kouWeiValue.setVisibility(View.INVISIBLE);
                kouWeiBtn.setText("选择口味");
            }
            else {
                kouWeiLabel.setVisibility(View.VISIBLE);
                kouWeiValue.setVisibility(View.VISIBLE);
                kouWeiValue.setText(cartFoodItem.CPYQ_Name);
                kouWeiBtn.setText("更改");
            }
        }
        else {
            kouWeiLabel.setVisibility(View.GONE);
            kouWeiValue.setVisibility(View.GONE);
            kouWeiBtn.setVisibility(View.GONE);
        }
        kouWeiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The item is handed over through a static field, which must be set before
                // startActivity so the new activity can read it.
                SelectPrintRequireActivity.cartFoodItem = cartFoodItem;
                CartFoodItemAdapter.this.context.startActivity(new Intent(CartFoodItemAdapter.this.context, SelectPrintRequireActivity.class));
            }
        });
        imgMinis.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(5, cartFoodItem));
            }
        });
        imgAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(4, cartFoodItem));
            }
        });
        txtCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                CartActivity.INSTANCE.mHandler.sendMessage(CartActivity.INSTANCE.mHandler.obtainMessage(CartActivity.ClickCartFoodCount, cartFoodItem));
            }
        });
        txtPriceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                CartActivity.INSTANCE.mHandler.sendMessage(CartActivity.INSTANCE.mHandler.obtainMessage(CartActivity.ClickCartFoodPrice, cartFoodItem));
            }
        });
        txtDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Clears the static keyboard food, makes this item the keyboard item, and calls
                // processAddFood with a null food, flag true and amount 0.0f. The effect of these
                // arguments is decided by InputFoodActivity.
                InputFoodActivity.INSTANCE.keyBoardFood = null;
                InputFoodActivity.INSTANCE.keyBoardItem = cartFoodItem;
                InputFoodActivity.INSTANCE.processAddFood(InputFoodActivity.INSTANCE.keyBoardItem, InputFoodActivity.INSTANCE.keyBoardFood, true, 0.0f);
            }
        });
        // The count listener is attached on every bind above, so clearing it here is what turns
        // off count editing for flag "3" and FD_ShiJiaFlag rows. INVISIBLE keeps the space of the
        // +/- controls, so the row layout does not shift.
        if (cartFoodItem.FT_Flag.equals("3")) {
            imgMinis.setVisibility(View.INVISIBLE);
            imgAdd.setVisibility(View.INVISIBLE);
            txtCount.setOnClickListener(null);
        }
        else if (cartFoodItem.FD_ShiJiaFlag > 0) {
            imgMinis.setVisibility(View.INVISIBLE);
            imgAdd.setVisibility(View.INVISIBLE);
            txtCount.setOnClickListener(null);
        }
        else {
            imgMinis.setVisibility(View.VISIBLE);
            imgAdd.setVisibility(View.VISIBLE);
        }
        // Ordinary rows use this as their tag. Buy-free rows use it only when MaiSongHint is
        // empty.
        final String hotName = Utils.getHotName(cartFoodItem.IsHot);
        final TextView txtPackInfo = itemView.findViewById(R.id.txtPackInfo);
        final TextView txtChangePack = itemView.findViewById(R.id.txtChangePack);
        String tagName;
        // Package rows (FT_Flag "2") and buy-free rows (BuyFree "1") get a package summary built
        // from Utils.getPackSelectedInfo.
        if (cartFoodItem.FT_Flag.equals("2") || cartFoodItem.BuyFree.equals("1")) {
            final PackSelectedInfo packSelectedInfo = Utils.getPackSelectedInfo(cartFoodItem);
            // Each entry puts its label, in the theme's main color, before a full-width colon and
            // then the value. Entries are joined with "；", so pairs (a,x) and (b,y) give
            // "<font…>a：</font>x；<font…>b：</font>y", which Html.fromHtml then renders.
            final String labelValueHtml = "<font color='" + PubVariable.rootColor.mainColor + "'>%s：</font>%s";
            String packInfo = "";
            for (int j = 0; j < packSelectedInfo.infoAry.size(); ++j) {
                final LabelValue labelValue = packSelectedInfo.infoAry.get(j);
                if (packInfo.equals("")) {
                    packInfo = String.format(labelValueHtml, labelValue.label, labelValue.value);
                }
                else {
                    packInfo = packInfo + "；" + String.format(labelValueHtml, labelValue.label, labelValue.value);
                }
            }
            txtPackInfo.setText(Html.fromHtml(packInfo));
            txtPackInfo.setVisibility(View.VISIBLE);
            // The change control shows only when the package child or its taste may be changed.
            txtChangePack.setVisibility(packSelectedInfo.canChangePackChild || packSelectedInfo.canChangeKouWei ? View.VISIBLE : View.GONE);
            txtChangePack.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // The selection state is set statically before the activity starts, because
                    // SelectPackChildActivity receives no extras.
                    SelectPackChildActivity.initPackFood(cartFoodItem, cartFoodItem.FD_ID);
                    CartFoodItemAdapter.this.context.startActivity(new Intent(CartFoodItemAdapter.this.context, SelectPackChildActivity.class));
                }
            });
            // Package rows always get the "套餐" tag. Buy-free rows prefer a non-empty MaiSongHint
            // over the hot name.
            if (cartFoodItem.FT_Flag.equals("2")) {
                tagName = "套餐";
            }
            else {
                tagName = hotName;
                if (!cartFoodItem.MaiSongHint.equals("")) {
                    tagName = cartFoodItem.MaiSongHint;
                }
            }
        }
        else {
            txtPackInfo.setVisibility(View.GONE);
            txtChangePack.setVisibility(View.GONE);
            tagName = hotName;
        }
        txtCartFoodTag.setText(tagName);
        // An empty tag hides the tag view, so a row with no tag shows no blank label.
        txtCartFoodTag.setVisibility(tagName.equals("") ? View.GONE : View.VISIBLE);
        // Runs last so it overrides the controls shown again above. Group flag "3", service rows
        // and group-buy lists never allow quantity changes. F_GroupFlag may be null; ServiceID is
        // read without a null check.
        if ((cartFoodItem.F_GroupFlag != null && cartFoodItem.F_GroupFlag.equals("3")) || !cartFoodItem.ServiceID.equals("") || this.isTuanGouFood) {
            imgMinis.setVisibility(View.INVISIBLE);
            imgAdd.setVisibility(View.INVISIBLE);
            txtCount.setOnClickListener(null);
        }
        return itemView;
    }
}

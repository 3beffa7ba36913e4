/*
 * Renders one food menu list that mixes category headers with dish cells, and picks each cell's
 * layout from a view type that gains 10 while the shared text-mode flag is on. Binding reads
 * shared state in PubVariable: the cart list (for quantity, badge and the cart price of
 * market-price dishes), the VIP-price setting, the device kind and the theme colors. Taps are not
 * handled here. They are posted as numbered messages carrying the Food to the handler of
 * InputFoodActivity.INSTANCE. The one exception is the flavor tap, which puts the cart item into a
 * static field of SelectPrintRequireActivity and then starts that activity. getItemViewType and
 * onCreateViewHolder both read PubVariable flags, so those flags must be set before layout, and
 * the adapter must be refreshed after they change.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.dialog.SelectPrintRequireActivity;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.Food;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to start SelectPrintRequireActivity from the flavor button.
     */
    Context context;
    /**
     * Caller's list of headers and dishes mixed together; each entry's own viewType field (0, 1 or
     * 2 before the text-mode offset) decides its layout. A null list gives a count of 0, but
     * binding indexes it directly.
     */
    List<Food> list;
    /**
     * Grayscale filter (saturation 0), built once per adapter in the constructor.
     */
    ColorMatrixColorFilter filter;

    public FoodAdapter(Context context, List<Food> list){
        this.context = context;
        this.list = list;
        //把图片变成灰色
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);  //饱和度 0灰色
        filter=new ColorMatrixColorFilter(cm);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Mapping of types: 1 and 11 are category headers, and 11 adds the text-mode column
        // header. 10 and 12 are dishes in text mode. Every other value gets an image cell. For
        // example, a recommended dish (entry viewType 2) becomes 12 in text mode and so uses the
        // plain text row.
        switch (viewType) {
            case 1:
            case 11: //分类 第11项是专供文本模式
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_foodgroup, parent, false);
                return new TypeViewHolder(view);
            case 10: //文本模式
            case 12: //文本模式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_foodtextmode, parent, false);
                return new FoodTextViewHolder(view);
            default:
                // Type 2 gets the large recommended layout only on a non-mobile device; on mobile
                // it falls through to the ordinary image layout, so FoodViewHolder must find the
                // same view IDs in both layouts.
                if (viewType == 2 && !PubVariable.bIsMobileDevice) {
                    // 第2项， 是专供 电脑端 推荐菜品模式
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_foodimagemode_tuijian, parent, false);
                    return new FoodViewHolder(view);
                }
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_foodimagemode, parent, false);
                return new FoodViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Starts at the list price; the cart and market-price rules below may replace it.
        Food food = this.list.get(position);
        Float price = food.FD_Price;

        // Recomputed rather than taken from the holder. If the text-mode flag changed after the
        // holder was created, the instanceof guards below return without binding instead of
        // failing on the cast.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
            case 11: //分类
                if (!(holder instanceof TypeViewHolder)){
                    return;
                }
                ((TypeViewHolder) holder).txtTypeName.setText(food.FT_Name);
                ((TypeViewHolder) holder).layoutTextModeHead.setVisibility(type == 11?View.VISIBLE:View.GONE);
                // lblVipPrice is looked up only on non-mobile devices, so it is null on mobile;
                // both checks keep the header from touching it there.
                if (!PubVariable.bIsMobileDevice && ((TypeViewHolder) holder).lblVipPrice != null) {
                    ((TypeViewHolder) holder).lblVipPrice.setVisibility( PubVariable.foodUseVipPriceResult.UseVipPrice.equals("1")?View.VISIBLE:View.GONE);
                }
                return;
            case 10:
            case 12: //文本模式
                if (!(holder instanceof FoodTextViewHolder)){
                    return;
                }
                //找是否点过
                CartFoodItem orderFoodItem = null;
                // Takes the first cart entry with the same FD_ID. Unlike image mode, this scan
                // does not skip optional items that were not selected.
                for (int p = 0; p < PubVariable.cartFoodItemList.size(); p++) {
                    if (PubVariable.cartFoodItemList.get(p).FD_ID.equals(food.FD_ID)) {
                        orderFoodItem = PubVariable.cartFoodItemList.get(p);
                        break;
                    }
                }
                // Price rule. If the dish is not in the cart or its quantity is 0 or less, a
                // market-price dish (FD_ShiJiaFlag > 0) shows DefaultFoodPrice. If it is in the
                // cart, a market-price cart item shows the cart's FD_Price. Anything else keeps
                // the list price. Example: FD_Price 0 and DefaultFoodPrice 88 show 88 until the
                // dish is ordered at 95, after which 95 is shown.
                if (orderFoodItem == null || orderFoodItem.F_Quantity <= 0){
                    if (food.FD_ShiJiaFlag > 0) {
                        price = food.DefaultFoodPrice;
                    }
                } else {
                    if (orderFoodItem.FD_ShiJiaFlag > 0) {
                        price = orderFoodItem.FD_Price;
                    }
                }

                ((FoodTextViewHolder) holder).txtVipPrice.setVisibility(
                        PubVariable.foodUseVipPriceResult.UseVipPrice.equals("1")? View.VISIBLE:
                        (PubVariable.bIsMobileDevice?View.INVISIBLE:View.GONE)
                );
                ((FoodTextViewHolder) holder).txtFoodName.setText(food.FD_Name);
                ((FoodTextViewHolder) holder).txtPrice.setText(Utils.formatFloat(price) + "元/" + food.FD_DanWei);

                // Mobile shows "会员:" plus the VIP price only when it is above 0 and differs from
                // FD_Price, and otherwise shows nothing. The non-mobile column always shows a
                // price. Example: FD_Price 30 and FD_VipPrice 25 show formatted 25 with the unit;
                // FD_VipPrice 0 falls back to 30. When the VIP setting is not "1", mobile keeps
                // the view's space (INVISIBLE) and other devices collapse it (GONE).
                if (PubVariable.bIsMobileDevice){
                    ((FoodTextViewHolder) holder).txtVipPrice.setText((food.FD_VipPrice > 0 && food.FD_VipPrice != food.FD_Price)?("会员:" + Utils.formatFloat(food.FD_VipPrice)):"");
                } else {
                    ((FoodTextViewHolder) holder).txtVipPrice.setText(Utils.formatFloat((food.FD_VipPrice > 0 && food.FD_VipPrice != food.FD_Price) ? food.FD_VipPrice : food.FD_Price) + "元/" + food.FD_DanWei);
                }

                // Colors are set in both branches because holders are reused; otherwise a recycled
                // sold-out row would pass its theme gradient color to an available dish.
                if (food.SoldOut != null && food.SoldOut.equals("1")) {  //已售完
                    ((FoodTextViewHolder) holder).txtFoodName.setText("[已售罄]"+food.FD_Name);
                    ((FoodTextViewHolder) holder).txtFoodName.setTextColor(Utils.parseColor(PubVariable.rootColor.themeGradientColor));
                    ((FoodTextViewHolder) holder).txtPrice.setTextColor(Utils.parseColor(PubVariable.rootColor.themeGradientColor));
                    ((FoodTextViewHolder) holder).txtVipPrice.setTextColor(Utils.parseColor(PubVariable.rootColor.themeGradientColor));
                }else{
                    ((FoodTextViewHolder) holder).txtFoodName.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
                    ((FoodTextViewHolder) holder).txtPrice.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
                    ((FoodTextViewHolder) holder).txtVipPrice.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
                }

                // Badge text is cleared as well as hidden, so a reused row never shows another
                // dish's quantity.
                if (orderFoodItem != null && orderFoodItem.F_Quantity > 0) {
                    ((FoodTextViewHolder) holder).badgeCount.setText(Utils.formatFloat(orderFoodItem.F_Quantity));
                    ((FoodTextViewHolder) holder).badgeCount.setVisibility(View.VISIBLE);
                } else {
                    ((FoodTextViewHolder) holder).badgeCount.setText("");
                    ((FoodTextViewHolder) holder).badgeCount.setVisibility(View.INVISIBLE);
                }

                // In text mode the whole row posts message 15 with no sold-out check. The food
                // captured here is the one bound at this position, and it is replaced on the next
                // bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires InputFoodActivity.INSTANCE and its handler to exist when the
                        // user taps.
                        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(15, food));
                    }
                });
                return;
            default: //默认是图片模式
                if (!(holder instanceof FoodViewHolder)){
                    return;
                }
                // Image mode skips optional cart entries (isKeXuanFood) unless they are selected,
                // so an unselected optional entry with the same FD_ID supplies neither the
                // quantity nor the price.
                orderFoodItem = null;
                for (int p = 0; p < PubVariable.cartFoodItemList.size(); p++) {
                    if ( (PubVariable.cartFoodItemList.get(p).isKeXuanFood == false || PubVariable.cartFoodItemList.get(p).isKeXuanAndSelected == true) //非可选菜品，或者是 已选中的可选菜品
                            && PubVariable.cartFoodItemList.get(p).FD_ID.equals(food.FD_ID)) {
                        orderFoodItem = PubVariable.cartFoodItemList.get(p);
                        break;
                    }
                }
                // 取价格
                if (orderFoodItem == null || orderFoodItem.F_Quantity <= 0){
                    if (food.FD_ShiJiaFlag > 0) {  //时价菜，显示默认价格
                        price = food.DefaultFoodPrice;
                    }
                } else {
                    if (orderFoodItem.FD_ShiJiaFlag > 0) {
                        price = orderFoodItem.FD_Price; //购物车中的价格
                    }
                }


                String sFullUrl = "";
                // Picture path used for the placeholder image when the dish has no FD_PicUID.
                String sFooderrorPicUID =  "2022/02/15/1644895471076061268.png";
                // Size requested from the image service: the non-mobile recommended slot asks for
                // a 840×960 fill crop, and other image cells ask for 420×480. An empty FD_PicUID
                // leaves the URL empty so the placeholder is used; a null FD_PicUID would fail on
                // equals.
                if (type == 2 && !PubVariable.bIsMobileDevice) {
                    //专供电脑端 - 推荐位菜品 选用大图
                    if (!food.FD_PicUID.equals("")) {
                        sFullUrl = "https://images.example/static/" + food.FD_PicUID + "?x-oss-process=image/resize,m_fill,h_960,w_840";
                    }

                } else {
                    if (!food.FD_PicUID.equals("")) {
                        sFullUrl = "https://images.example/static/" + food.FD_PicUID + "?x-oss-process=image/resize,m_fill,h_480,w_420";
                    }
                    //按屏幕设置图片高度
                    final ViewGroup.LayoutParams params= ((FoodViewHolder) holder).layoutFoodImage.getLayoutParams();
                    // Writes the screen-based height into the cell's existing LayoutParams object;
                    // recommended cells keep the height from their own layout.
                    params.height = Utils.getTypeFoodImageHeight(InputFoodActivity.INSTANCE);
                }
                // 没有图片时使用默认图片
                if (sFullUrl.equals("")) {
                    // The placeholder URL ends with sold= and the raw SoldOut value, so it differs
                    // by state, e.g. sold=1 versus sold=null.
                    sFullUrl = "https://images.example/static/" + sFooderrorPicUID + "?x-oss-process=image/resize,m_fill,h_240,w_210&sold=" + food.SoldOut;
                }
                // Center-crops the loaded image and shows the noimg drawable if loading fails.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setFailureDrawableId(R.mipmap.noimg)
                        .build();

                // xUtils loads the image into imgFood. The callbacks are empty, so success and
                // failure cause no further action here.
                x.image().bind(((FoodViewHolder) holder).imgFood, sFullUrl, imageOptions,new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

                // 菜品信息背景色
                ((FoodViewHolder) holder).layoutFoodMsg.setBackgroundColor(Utils.parseAlphaColor(PubVariable.rootColor.themeColor, "99"));

                ((FoodViewHolder) holder).txtFoodName.setText(food.FD_Name);
                ((FoodViewHolder) holder).txtPrice.setText("¥"+Utils.formatFloat(price) + "/" + food.FD_DanWei);

                // 会员价
                Paint paint = ( (FoodViewHolder) holder ).txtVipPrice.getPaint();
                // Label rule. A VIP price above 0 that differs from FD_Price shows "会员:" without
                // strike-through. Otherwise, a set price above the current price shows "原价:" with
                // strike-through. Example: FD_Price 30, FD_VipPrice 0 and FD_SetPrice 40 show
                // formatted 40 struck through. The strike flag lives on the TextView's Paint, so
                // it carries across reuse.
                if (food.FD_VipPrice > 0 && food.FD_VipPrice != food.FD_Price ) {
                    paint.setStrikeThruText(false);
                    ( (FoodViewHolder) holder ).txtVipPrice.setText("会员:" + Utils.formatFloat(food.FD_VipPrice) );  //   会员价
                } else if (food.FD_SetPrice > 0 && food.FD_Price < food.FD_SetPrice) {
                    paint.setStrikeThruText(true);
                    ( (FoodViewHolder) holder ).txtVipPrice.setText("原价:" + Utils.formatFloat(food.FD_SetPrice) );  // 原价
                }else{
                    ( (FoodViewHolder) holder ).txtVipPrice.setText( "" );
                }
                ((FoodViewHolder) holder).txtGuiGe.setText(food.FD_GuiGe);  // 规格
                //如是推荐菜品，则设置推荐按钮
                if (food.IsHot > 0) {
                    ((FoodViewHolder) holder).imgTuiJian.setVisibility(View.VISIBLE);
                    // IsHot values 1 to 4 each choose their own icon; any value above 0 makes the
                    // icon visible.
                    if (food.IsHot == 1) {
                        ((FoodViewHolder) holder).imgTuiJian.setImageResource(R.mipmap.icon_hot1);
                    }
                    if (food.IsHot == 2) {
                        ((FoodViewHolder) holder).imgTuiJian.setImageResource(R.mipmap.icon_hot2);
                    }
                    if (food.IsHot == 3) {
                        ((FoodViewHolder) holder).imgTuiJian.setImageResource(R.mipmap.icon_hot3);
                    }
                    if (food.IsHot == 4) {
                        ((FoodViewHolder) holder).imgTuiJian.setImageResource(R.mipmap.icon_hot4);
                    }
                } else {
                    ((FoodViewHolder) holder).imgTuiJian.setVisibility(View.GONE);
                }

                // 口味 按钮
                // 点击口味时，如果菜品已在购物车中，则弹出口味选择
                ( (FoodViewHolder) holder ).txtKouWei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查询当前菜品是否已经在点菜区，如果已经在点菜区则弹出口味选择
                        CartFoodItem _CartFoodItem = null;
                        // Searches the cart again at tap time instead of using the item found at
                        // bind, so the tap uses the current cart. A dish that is not in the cart
                        // does nothing.
                        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
                            if (PubVariable.cartFoodItemList.get(i).FD_ID.equals(food.FD_ID)) {
                                _CartFoodItem = PubVariable.cartFoodItemList.get(i);
                                break;
                            }
                        }
                        if (_CartFoodItem != null) {
                            // The static field must be set before startActivity, because it
                            // carries the item to the new screen.
                            SelectPrintRequireActivity.cartFoodItem = _CartFoodItem;
                            Intent intent = new Intent(FoodAdapter.this.context, SelectPrintRequireActivity.class);
                            FoodAdapter.this.context.startActivity(intent);
                        }
                    }
                });



                //点击图片
                ( (FoodViewHolder) holder ).layoutFoodImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sold-out dishes ignore image taps; otherwise message 8 is posted with
                        // the food.
                        if (food.SoldOut != null && food.SoldOut.equals("1")) {
                            return;
                        }
                        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(8, food));

                    }
                });

                // 【-】号
                ( (FoodViewHolder) holder ).imgMinis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus posts message 3; the handler owns the cart change and the refresh.
                        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(3, food));
                    }
                });
                // 【+】号
                ( (FoodViewHolder) holder ).imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus posts message 2.
                        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(2, food));
                    }
                });
                (( FoodViewHolder ) holder).txtCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the count posts message 15, the same message as a text-mode row
                        // tap. This listener is set on every bind so that clearing it below for
                        // group items does not stay on a reused holder.
                        InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(15, food));
                    }
                });


                // ------------------------------- " 菜品 数量按钮 及徽章 " -------------------------------
                if (orderFoodItem != null && orderFoodItem.F_Quantity > 0) {
                    ((FoodViewHolder) holder).txtCount.setText(Utils.formatFloat(orderFoodItem.F_Quantity));
                    ((FoodViewHolder) holder).badgeCount.setText(Utils.formatFloat(orderFoodItem.F_Quantity));
                    ((FoodViewHolder) holder).badgeCount.setVisibility(View.VISIBLE);
                    // 【-】显示
                    ((FoodViewHolder) holder).imgMinis.setVisibility(View.VISIBLE);
                    ((FoodViewHolder) holder).imgAdd.setVisibility(View.VISIBLE);
                    // For a cart item with F_GroupFlag "3", the quantity cannot be changed from
                    // this cell: both buttons are hidden and the count listener set just above is
                    // removed. This must come after that listener is set.
                    if (orderFoodItem.F_GroupFlag != null && orderFoodItem.F_GroupFlag.equals("3")) {
                        ((FoodViewHolder) holder).imgMinis.setVisibility(View.INVISIBLE);
                        ((FoodViewHolder) holder).imgAdd.setVisibility(View.INVISIBLE);
                        ((FoodViewHolder) holder).txtCount.setOnClickListener(null);
                    }
                } else {
                    ((FoodViewHolder) holder).txtCount.setText("");
                    ((FoodViewHolder) holder).badgeCount.setText("");
                    ((FoodViewHolder) holder).badgeCount.setVisibility(View.INVISIBLE);
                    // 【-】隐藏
                    ((FoodViewHolder) holder).imgMinis.setVisibility(View.INVISIBLE);
                    ((FoodViewHolder) holder).imgAdd.setVisibility(View.VISIBLE);
                }

                // ------------------------------- " 已售罄 标志 " -------------------------------
                //已售罄时，菜品不变灰，加减按钮隐藏
                if (food.SoldOut != null && food.SoldOut.equals("1")) {
                    ((FoodViewHolder) holder).imgYiShouQin.setVisibility(View.VISIBLE);
                    ((FoodViewHolder) holder).imgAdd.setVisibility( View.INVISIBLE);
                    ((FoodViewHolder) holder).imgMinis.setVisibility( View.INVISIBLE);
                }else{
                    ((FoodViewHolder) holder).imgYiShouQin.setVisibility(View.GONE);
                }
                // ------------------------------- " 绑定口味按钮 " ---------------------------------------------
                if (orderFoodItem != null && orderFoodItem.F_Quantity > 0 && !orderFoodItem.CPYQ_ID.equals("")) {
                    // The flavor button shows only for a dish in the cart whose CPYQ_ID is not
                    // empty. An empty CPYQ_Name shows the prompt at size 22; a chosen flavor shows
                    // its name at size 16 and hides the left spacer, which shows in every other
                    // case. CPYQ_ID and CPYQ_Name must not be null.
                    if ( orderFoodItem.CPYQ_Name.equals("") ) {
                        ( (FoodViewHolder) holder ).layoutLeftSpace.setVisibility(View.VISIBLE);
                        ( (FoodViewHolder) holder ).txtKouWei.setText("选择口味");
                        ( (FoodViewHolder) holder ).txtKouWei.setTextSize(22);
                    }else{
                        ( (FoodViewHolder) holder ).layoutLeftSpace.setVisibility(View.GONE);
                        ( (FoodViewHolder) holder ).txtKouWei.setText( orderFoodItem.CPYQ_Name );
                        ( (FoodViewHolder) holder ).txtKouWei.setTextSize(16);
                    }
                    ( (FoodViewHolder) holder ).txtKouWei.setVisibility(View.VISIBLE);
                } else {
                    ( (FoodViewHolder) holder ).layoutLeftSpace.setVisibility(View.VISIBLE);
                    ( (FoodViewHolder) holder ).txtKouWei.setVisibility(View.GONE);
                }
                // The sold-out block ran after the quantity block, so a sold-out dish hides plus
                // and minus even when it is in the cart.
                return;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (this.list != null) {
            return this.list.size();
        }
        return 0;
    }

    /**
     * Adds 10 in text mode. Example: header 1 becomes 11, dish 0 becomes 10 and recommended 2
     * becomes 12, which are the cases onCreateViewHolder and onBindViewHolder switch on.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果是 文本模式，那么加10
        return ( PubVariable.foodIsTextMode?10:0) + this.list.get(position).viewType;
    }

    /**
     * Header row used in both modes; layoutTextModeHead is shown only for type 11.
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder {    // 分类标题
        TextView txtTypeName;
        LinearLayout layoutTextModeHead;
        TextView lblVipPrice;   //会员价标题
        public TypeViewHolder(View view) {
            super(view);
            txtTypeName = view.findViewById(R.id.txtTypeName);
            layoutTextModeHead = view.findViewById(R.id.layoutTextModeHead);
            // On mobile lblVipPrice stays null; the header bind checks for that.
            if (!PubVariable.bIsMobileDevice) {
                lblVipPrice = view.findViewById(R.id.lblVipPrice);   //会员价标题
            }
        }
    }

    /**
     * Holds the views of both image layouts, plain and recommended, which must share these IDs.
     */
    public class FoodViewHolder extends RecyclerView.ViewHolder {
        FrameLayout layoutFoodImage;      // 图片框架
        ImageView imgFood;      // 图片
        LinearLayout layoutFoodMsg;       // 菜品名称、价格的小框架
        TextView txtFoodName;  //菜名
        TextView txtKouWei;  //口味
        LinearLayout layoutLeftSpace;  //左空位，调整口味按钮的位置
        TextView txtPrice;  //价格

        TextView txtVipPrice;      // 会员价

        TextView imgMinis;   // -
        TextView txtCount;
        TextView badgeCount;  //徽章，显示数量
        TextView txtGuiGe;     //规格
        TextView imgAdd;   // +
        ImageView imgTuiJian;
        ImageView imgYiShouQin;
        public FoodViewHolder(View view) {
            super(view);

            layoutFoodImage = view.findViewById(R.id.layoutFoodImage);

            imgFood = view.findViewById(R.id.imgFood);

            layoutFoodMsg = view.findViewById(R.id.layoutFoodMsg);
            txtFoodName = view.findViewById(R.id.txtFoodName);
            txtKouWei = view.findViewById(R.id.txtKouWei);
            layoutLeftSpace = view.findViewById(R.id.layoutLeftSpace);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtVipPrice = view.findViewById(R.id.txtVipPrice);

            imgMinis = view.findViewById(R.id.imgMinis);
            txtCount = view.findViewById(R.id.txtCount);
            badgeCount = view.findViewById(R.id.badgeCount);
            txtGuiGe = view.findViewById(R.id.txtGuiGe);
            imgAdd = view.findViewById(R.id.imgAdd);
            imgTuiJian = view.findViewById(R.id.imgTuiJian);
            imgYiShouQin = view.findViewById(R.id.imgYiShouQin);
        }
    }

    /**
     * Row for text mode; the fields are looked up once when the holder is created and reused on
     * every bind.
     */
    public class FoodTextViewHolder extends RecyclerView.ViewHolder {
        TextView badgeCount;
        TextView txtFoodName;
        TextView txtPrice;
        TextView txtVipPrice;

        public FoodTextViewHolder(View view) {
            super(view);

            badgeCount = view.findViewById(R.id.badgeCount);
            txtFoodName = view.findViewById(R.id.txtFoodName);
            txtPrice = view.findViewById(R.id.txtPrice);
            txtVipPrice = view.findViewById(R.id.txtVipPrice);
        }
    }
}

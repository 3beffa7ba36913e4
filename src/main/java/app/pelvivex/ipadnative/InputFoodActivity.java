/*
 * onCreate resets the shared order state in PubVariable, wires the category and food lists, then
 * starts independent requests for categories, room pricing and the room's open pack, which can
 * finish in any order. Taps from adapters and dialog screens arrive on mHandler and are routed to
 * processAddFood, processAddPackChild, selectBeiXuan or selectKeXuan. These edit
 * PubVariable.cartFoodItemList in place, then post message 0 to redraw here and in CartActivity. A
 * set menu is stored as allPackItemList plus one chosen alternative per slot in data, and
 * buildPack turns these into the editable pack groups.
 */
package app.pelvivex.ipadnative;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.adapter.BeiXuanViewAdapter;
import app.pelvivex.adapter.FoodAdapter;
import app.pelvivex.adapter.FoodTypeAdapter;
import app.pelvivex.dialog.NumKeyBoardActivity;
import app.pelvivex.dialog.SelectBeiXuanActivity;
import app.pelvivex.dialog.SelectKaiTaiPeiActivity;
import app.pelvivex.dialog.SelectPackChildActivity;
import app.pelvivex.dialog.TuanGouPayActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.BeiXuanItem;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.http.entity.Food;
import app.pelvivex.http.entity.FoodType;
import app.pelvivex.http.entity.PackItem;
import app.pelvivex.http.entity.RoomInfo;
import app.pelvivex.http.entity.RoomOpenKeXuan;
import app.pelvivex.http.entity.RoomOpenPack;
import app.pelvivex.http.entity.SystemPrintRequireItem;
import app.pelvivex.http.param.CheckTuanGouParam;
import app.pelvivex.http.param.GetCanGiveParam;
import app.pelvivex.http.param.GetFoodItemListParam;
import app.pelvivex.http.param.GetFoodPackItemParam;
import app.pelvivex.http.param.GetFoodTypeListParam;
import app.pelvivex.http.param.GetRoomInfoParam;
import app.pelvivex.http.result.CheckMaiSongMD5Result;
import app.pelvivex.http.result.CheckTuanGouResult;
import app.pelvivex.http.result.FoodUseVipPriceResult;
import app.pelvivex.http.result.FrontRoomOpenPackResult;
import app.pelvivex.http.result.GetFoodItemListResult;
import app.pelvivex.http.result.GetFoodPackItemResult;
import app.pelvivex.http.result.GetFoodTypeListResult;
import app.pelvivex.http.result.TuanGouResultItem;
import app.pelvivex.utils.Constant;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 点单界面：PubVariable.selectRoom 的菜单（左边分类，右边所选分类的菜品，图片或文本模式），
 * 点菜进 PubVariable.cartFoodItemList，购物车按钮打开 CartActivity。
 * 每次打开都是新的一单：购物车清空，再载入该台的开台套餐。
 * 购物车、套餐子项、口味等界面都经 INSTANCE.mHandler 通知本界面，消息码见 mHandler。
 */
public class InputFoodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance created before the old one is destroyed keeps the reference that other
     * screens post to.
     */
    public static InputFoodActivity INSTANCE = null;
    // 选中分类的 FT_ID，FoodTypeAdapter 据此高亮
    public static String selectType = "";

    // 数量键盘、改价、推销人所针对的购物车行和菜品（由发起的界面设置）
    public CartFoodItem keyBoardItem;
    public Food keyBoardFood;
    public CartPackDetail keyBoardPackDetailItem;

    private final int RequestCode_NumKeyBoard = 1;
    private final int RequestCode_BeiXuan = 2;
    private final int RequestCode_TuanGouSource = 3;
    /**
     * Also used as the camera permission request code, so onRequestPermissionsResult can recognise
     * the grant and open the scanner it was waiting for.
     */
    private final int RequestCode_TuanGouScan = 4;

    /**
     * The same list object is handed to FoodTypeAdapter, so it is cleared and refilled in place;
     * replacing it would leave the adapter showing the old list.
     */
    private List<FoodType> typeList = new ArrayList<>();
    private FoodTypeAdapter typeAdapter;
    /**
     * Shared with FoodAdapter and read by the span lookup; after each category load, its first
     * entry is built from the category itself, followed by the server's foods.
     */
    private List<Food> foodList = new ArrayList<>();
    private FoodAdapter foodAdapter;
    private RecyclerView foodView;
    private TextView btnCart;
    private TextView btnMode;

    // 开台套餐中可选菜品的份数（FD_ID -> Count）；未选中的可选菜品数量为 0，不计入合计
    private HashMap<String, Float> keXuanCountMap = new HashMap<>();
    // 正在取套餐组成的新菜品，取回前不重复添加
    private HashSet<String> packLoading = new HashSet<>();
    // 正在选备选的套餐行和位置
    private CartFoodItem beiXuanFoodItem;
    /**
     * Stays -1 until selectBeiXuan finds a slot; the RequestCode_BeiXuan result reads both this
     * and beiXuanFoodItem, so they must be set before SelectBeiXuanActivity returns.
     */
    private int beiXuanSlot = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputfood);

        // Published before any request is sent, so screens posting to INSTANCE.mHandler reach this
        // activity as soon as it exists.
        INSTANCE = this;

        // Besides emptying the cart, the service record, delete permission, room info and VIP
        // price result are reset, so totals computed before the async replies arrive use blank
        // defaults instead of the previous order's values.
        PubVariable.cartFoodItemList.clear();
        PubVariable.serviceRecord.ServiceID = "";
        PubVariable.serviceRecordReqStr = "";
        PubVariable.openPackCanDelete = false;
        PubVariable.masterInfo = new RoomInfo();
        PubVariable.foodUseVipPriceResult = new FoodUseVipPriceResult();
        selectType = "";

        ((TextView) findViewById(R.id.txtTitle)).setText(PubVariable.selectRoom.RoomName);
        findViewById(R.id.btnBack).setOnClickListener(this);
        btnMode = findViewById(R.id.btnMode);
        btnMode.setOnClickListener(this);
        btnCart = findViewById(R.id.btnCart);
        btnCart.setOnClickListener(this);
        findViewById(R.id.btnTuanGou).setOnClickListener(this);

        RecyclerView typeView = findViewById(R.id.typeView);
        typeView.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter = new FoodTypeAdapter(this, typeList);
        typeAdapter.setOnItemClickListener(new FoodTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectFoodType(typeList.get(position));
            }
        });
        typeView.setAdapter(typeAdapter);

        // 图片模式每行多列，分类标题和文本模式的行占满一行
        final int columns = PubVariable.bIsMobileDevice ? 2 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Evaluated on every layout pass against the live mode flag, which is why
                // switching modes only needs the adapter to be set again to regroup the rows.
                return (PubVariable.foodIsTextMode || foodList.get(position).viewType == 1) ? columns : 1;
            }
        });
        foodView = findViewById(R.id.foodView);
        foodView.setLayoutManager(layoutManager);
        foodAdapter = new FoodAdapter(this, foodList);
        foodView.setAdapter(foodAdapter);

        refModeBtn();
        refCartBtn();

        // The three requests run independently and can complete in any order; each completion
        // triggers its own redraw, and the room info and open pack requests are skipped when the
        // room has no MT_ID.
        getFoodTypeList();
        getRoomInfo();
        getOpenPack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnMode:
                // The mode is kept in PubVariable rather than on this activity, so the choice
                // carries over to the next time the screen opens.
                PubVariable.foodIsTextMode = !PubVariable.foodIsTextMode;
                refModeBtn();
                // 重设适配器，各行按新模式重建
                foodView.setAdapter(foodAdapter);
                break;
            case R.id.btnCart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            // The platform choice comes back through onActivityResult with
            // RequestCode_TuanGouSource, which then opens the scanner or asks for camera
            // permission.
            case R.id.btnTuanGou:
                // 团购点单：先选团购平台，再扫券
                startActivityForResult(new Intent(this, TuanGouPayActivity.class), RequestCode_TuanGouSource);
                break;
        }
    }

    private void refModeBtn() {
        btnMode.setText(PubVariable.foodIsTextMode ? "图片模式" : "文本模式");
    }

    // 购物车按钮：份数合计（不含开台套餐）
    private void refCartBtn() {
        // Rows with a null F_GroupFlag count as ordinary rows. Example: ordinary rows of 2 and 0.5
        // plus an open-pack row of 1 give a total of 2.5; rows at zero add nothing.
        float count = 0;
        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
            CartFoodItem item = PubVariable.cartFoodItemList.get(i);
            if (item.F_Quantity > 0 && (item.F_GroupFlag == null || !item.F_GroupFlag.equals("3"))) {
                count += item.F_Quantity;
            }
        }
        btnCart.setText("购物车(" + Utils.formatFloat(count) + ")");
    }

    private GetRoomInfoParam getRoomInfoParam() {
        // Built fresh on each call from the currently selected room and shared by the room info,
        // VIP price and open pack requests.
        GetRoomInfoParam param = new GetRoomInfoParam();
        param.R_ID = PubVariable.selectRoom.R_ID;
        param.MT_ID = PubVariable.selectRoom.MT_ID;
        return param;
    }

    private void getFoodTypeList() {
        GetFoodTypeListParam param = new GetFoodTypeListParam();
        param.R_ID = PubVariable.selectRoom.R_ID;
        Api.INSTANCE.getFoodTypeList(new Api.GetFoodTypeListListener() {
            @Override
            public void onResult(GetFoodTypeListResult result) {
                // A non-empty msg means failure: the error is shown and the existing category list
                // is left untouched.
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(InputFoodActivity.this, result.msg);
                    return;
                }
                typeList.clear();
                typeList.addAll(result.data);
                typeAdapter.notifyDataSetChanged();
                // Selecting the first category loads its foods at once; with no categories, the
                // food pane stays empty.
                if (typeList.size() > 0) {
                    selectFoodType(typeList.get(0));
                }
            }
        }, JSON.toJSONString(param));
    }

    // 选分类：取该分类的菜品（FT_ID "0" 为店家推荐，取热销菜品）
    private void selectFoodType(final FoodType type) {
        // Updated before the request, so the highlight changes at once and the response handler
        // can tell whether this category is still the selected one.
        selectType = type.FT_ID;
        typeAdapter.notifyDataSetChanged();

        GetFoodItemListParam param = new GetFoodItemListParam();
        param.R_ID = PubVariable.selectRoom.R_ID;
        param.FT_ID = type.FT_ID;
        if (type.FT_ID.equals("0")) {
            param.IsHot = "1";
        }
        Api.INSTANCE.getFoodItemList(new Api.GetFoodItemListListener() {
            @Override
            public void onResult(GetFoodItemListResult result) {
                // Example: tapping category A and then B quickly sends two requests; if A's reply
                // arrives last, it is dropped because selectType now holds B's FT_ID.
                if (!type.FT_ID.equals(selectType)) {
                    return;// 已改选其他分类
                }
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(InputFoodActivity.this, result.msg);
                    return;
                }
                // 口味组，按 CPYQ_ID
                for (int i = 0; i < result.PrintRequire.size(); i++) {
                    SystemPrintRequireItem item = result.PrintRequire.get(i);
                    PubVariable.printRequireMap.put(item.CPYQ_ID, item.child);
                    PubVariable.kouWeiDanXuanMap.put(item.CPYQ_ID, item.CPYQ_DanXuanFlag);
                    PubVariable.kouWeiBiXuanMap.put(item.CPYQ_ID, item.CPYQ_BiXuanFlag);
                }
                foodList.clear();
                // The category itself becomes the first row, ahead of the server's foods, and the
                // view scrolls back to the top of the new list.
                foodList.add(new Food(0, 0, type.FT_ID, type.FT_Name));
                foodList.addAll(result.data);
                foodAdapter.notifyDataSetChanged();
                foodView.scrollToPosition(0);
            }
        }, JSON.toJSONString(param));
    }

    // 会员价：台位的计价方式（合计用）和菜单是否显示会员价
    private void getRoomInfo() {
        if (PubVariable.selectRoom.MT_ID.equals("")) {
            return;
        }
        // Each of the two replies stores its own result in PubVariable and posts a redraw, so the
        // display is complete once both have arrived.
        Api.INSTANCE.getRoomInfo(new Api.GetRoomInfoListener() {
            @Override
            public void onResult(RoomInfo result) {
                PubVariable.masterInfo = result;
                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        }, JSON.toJSONString(getRoomInfoParam()));
        Api.INSTANCE.getFoodUseVipPrice(new Api.GetFoodUseVipPriceListener() {
            @Override
            public void onResult(FoodUseVipPriceResult result) {
                PubVariable.foodUseVipPriceResult = result;
                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        }, JSON.toJSONString(getRoomInfoParam()));
    }

    // 开台套餐：加到购物车最前面，F_GroupFlag "3"；可选菜品默认选中第一个
    private void getOpenPack() {
        if (PubVariable.selectRoom.MT_ID.equals("")) {
            return;
        }
        Api.INSTANCE.frontRoomOpenPack(new Api.FrontRoomOpenPackListener() {
            @Override
            public void onResult(FrontRoomOpenPackResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(InputFoodActivity.this, result.msg);
                    return;
                }
                // Only a CanDelete of "1" allows deleting the open-pack rows.
                PubVariable.openPackCanDelete = result.CanDelete.equals("1");
                // index is the insert position, so open-pack rows go to the front of the cart in
                // server order, ahead of anything the user added while the request was pending.
                int index = 0;
                // Counts 可选 items across every pack in the response, so only the very first 可选
                // item of the whole response starts selected.
                int keXuanLength = 0;
                for (int i = 0; i < result.data.size(); i++) {
                    RoomOpenPack pack = result.data.get(i);
                    // 套餐与可选菜品字段相同，转成同一类处理
                    PubVariable.cartFoodItemList.add(index++, newOpenPackItem(JSON.parseObject(JSON.toJSONString(pack), RoomOpenKeXuan.class)));
                    for (int j = 0; j < pack.KeXuan.size(); j++) {
                        CartFoodItem item = newOpenPackItem(pack.KeXuan.get(j));
                        item.isKeXuanFood = true;
                        item.isKeXuanAndSelected = keXuanLength == 0;
                        // The server quantity is remembered before unselected items are zeroed, so
                        // selectKeXuan can restore it. Example: items A (2) and B (3) store A→2
                        // and B→3; A keeps 2 and B becomes 0.
                        keXuanCountMap.put(item.FD_ID, item.F_Quantity);
                        if (!item.isKeXuanAndSelected) {
                            item.F_Quantity = 0;
                        }
                        keXuanLength++;
                        PubVariable.cartFoodItemList.add(index++, item);
                    }
                }
                PubVariable.nKaiTaiPeiKeXuanFoodLength = keXuanLength;
                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        }, JSON.toJSONString(getRoomInfoParam()));
    }

    /**
     * Builds a cart row marked F_GroupFlag "3"; null strings become empty, so later equals calls
     * on them do not throw. For a set menu (FT_Flag "2"), the composition comes with the entry in
     * food.data, so the pack is built at once without a server call.
     */
    private CartFoodItem newOpenPackItem(RoomOpenKeXuan food) {
        CartFoodItem item = new CartFoodItem();
        item.F_GroupFlag = "3";
        item.FD_ID = food.FD_ID;
        item.FD_Name = food.FD_Name;
        item.FD_Price = food.FD_Price;
        item.FD_VipPrice = food.FD_VipPrice;
        item.F_Quantity = food.Count;
        item.FT_CanDisCount = food.FT_CanDisCount;
        item.FT_Flag = food.FT_Flag == null ? "" : food.FT_Flag;
        item.F_Flag = food.F_Flag == null ? "" : food.F_Flag;
        item.SoldOut = food.SoldOut;
        item.IsHot = food.IsHot;
        item.FD_DanWei = food.FD_DanWei == null ? "" : food.FD_DanWei;
        item.CPYQ_ID = food.CPYQ_ID == null ? "" : food.CPYQ_ID;
        if (item.FT_Flag.equals("2")) {
            item.allPackItemList = food.data;
            buildPack(item);
        }
        return item;
    }

    /**
     * Copies menu fields into a new row and leaves F_Quantity for the caller to set; null strings
     * become empty, so checks such as FT_Flag.equals("2") in processAddFood do not throw.
     */
    private CartFoodItem newCartFoodItem(Food food) {
        CartFoodItem item = new CartFoodItem();
        item.FT_Flag = food.FT_Flag == null ? "" : food.FT_Flag;
        item.FD_ID = food.FD_ID;
        item.FD_Name = food.FD_Name;
        // 时价菜先用默认价
        item.FD_Price = food.FD_ShiJiaFlag > 0 ? food.DefaultFoodPrice : food.FD_Price;
        item.FD_VipPrice = food.FD_VipPrice;
        item.CPYQ_ID = food.CPYQ_ID == null ? "" : food.CPYQ_ID;
        item.BuyFree = food.BuyFree == null ? "" : food.BuyFree;
        item.IsHot = food.IsHot;
        item.SoldOut = food.SoldOut;
        item.FD_DanWei = food.FD_DanWei == null ? "" : food.FD_DanWei;
        item.FD_ZuiShaoXianDianShu = food.FD_ZuiShaoXianDianShu;
        item.FD_KeGaiDanJia = food.FD_KeGaiDanJia;
        item.FD_ShiJiaFlag = food.FD_ShiJiaFlag;
        item.FT_CanDisCount = food.FT_CanDisCount;
        return item;
    }

    // 菜单上的菜对应的购物车行：第一行同 FD_ID 的，不含开台套餐
    private CartFoodItem findCartItem(String FD_ID) {
        // Open-pack rows are skipped, so menu taps never change a pack row that shares the FD_ID;
        // returns null when the food is not in the cart yet.
        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
            CartFoodItem item = PubVariable.cartFoodItemList.get(i);
            if (item.FD_ID.equals(FD_ID) && (item.F_GroupFlag == null || !item.F_GroupFlag.equals("3"))) {
                return item;
            }
        }
        return null;
    }

    // 套餐行：第一行同 FD_ID 的（与各适配器的查找一致）
    private CartFoodItem findPackFood(String FD_ID) {
        // Unlike findCartItem, open-pack rows are included, so a set menu inside the open pack is
        // found too; returns null when nothing matches.
        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
            if (PubVariable.cartFoodItemList.get(i).FD_ID.equals(FD_ID)) {
                return PubVariable.cartFoodItemList.get(i);
            }
        }
        return null;
    }

    /**
     * 加减或设定数量。item 为购物车行（为 null 时按 food 查找，没有则新加一行），isSet 为 true 时把数量设为 count，
     * 否则加上 count。有最少点单数时，加到不足它的数量升为最少数，减到不足它的数量为 0；数量为 0 时删除该行。
     * 套餐（FT_Flag "2"）按份数重建子项，没有组成时先向服务器取。
     */
    public void processAddFood(CartFoodItem item, Food food, boolean isSet, float count) {
        // Menu taps pass only the food; looking up its row makes repeated taps adjust one row
        // instead of adding duplicates.
        if (item == null && food != null) {
            item = findCartItem(food.FD_ID);
        }
        if (item == null && food == null) {
            return;
        }
        float oldCount = item == null ? 0 : item.F_Quantity;
        float newCount = isSet ? count : oldCount + count;
        // The food's minimum is used only when there is no row yet; otherwise the row's own copy
        // applies.
        int minCount = item == null ? food.FD_ZuiShaoXianDianShu : item.FD_ZuiShaoXianDianShu;
        // Example with a minimum of 3: from 0, +1 gives 1, which is raised to 3; from 3, −1 gives
        // 2, which is dropped to 0; a keypad value of 2 for a food not yet in the cart is raised
        // to 3.
        if (newCount > 0 && newCount < minCount) {
            newCount = newCount > oldCount ? minCount : 0;
        }
        if (newCount < 0) {
            newCount = 0;
        }

        if (item == null) {
            if (newCount <= 0) {
                return;
            }
            if (food.SoldOut != null && food.SoldOut.equals("1")) {
                Tools.alertInfo(this, food.FD_Name + " 已售罄！");
                return;
            }
            // A set menu whose composition is still being fetched is not added again, so quick
            // repeated taps create only one row.
            if (packLoading.contains(food.FD_ID)) {
                return;
            }
            CartFoodItem newItem = newCartFoodItem(food);
            newItem.F_Quantity = newCount;
            // A new set menu joins the cart only after its composition arrives; getFoodPackItem
            // adds it and redraws, so this path returns without a redraw.
            if (newItem.FT_Flag.equals("2")) {
                getFoodPackItem(newItem, true);
                return;
            }
            PubVariable.cartFoodItemList.add(newItem);
        } else if (newCount <= 0) {
            PubVariable.cartFoodItemList.remove(item);
        } else {
            item.F_Quantity = newCount;
            if (item.FT_Flag.equals("2")) {
                // A row without its composition fetches it first; the quantity is already stored,
                // so the fetched pack is built for the new number of sets.
                if (item.allPackItemList.size() == 0) {
                    getFoodPackItem(item, false);
                    return;
                }
                // Rebuilding without keepCounts resets every child to its default scaled by the
                // new number of sets, so earlier child quantity edits are not carried over, while
                // chosen tastes are.
                buildPack(item);
            }
        }
        mHandler.sendEmptyMessage(NotifyDataSetChanged);
    }

    // 取套餐组成，建子项；add 为 true 时之后加入购物车
    private void getFoodPackItem(final CartFoodItem item, final boolean add) {
        GetFoodPackItemParam param = new GetFoodPackItemParam();
        param.FD_ID = item.FD_ID;
        param.R_ID = PubVariable.selectRoom.R_ID;
        // Marked before the request and cleared on every reply, including errors, so a failed
        // fetch does not block later taps on the same food.
        packLoading.add(item.FD_ID);
        Api.INSTANCE.getFoodPackItem(new Api.GetFoodPackItemListener() {
            @Override
            public void onResult(GetFoodPackItemResult result) {
                packLoading.remove(item.FD_ID);
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(InputFoodActivity.this, result.msg);
                    return;
                }
                item.allPackItemList = result.data;
                // Clearing data makes buildPack take the first alternative of every slot, since
                // the slot counts no longer match unless the composition has no slots.
                item.data.clear();
                buildPack(item);
                // The row enters the cart only after its pack is built, so a newly added set menu
                // appears with its children already in place.
                if (add) {
                    PubVariable.cartFoodItemList.add(item);
                }
                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        }, JSON.toJSONString(param));
    }

    /**
     * 由套餐组成建 pack。allPackItemList 每项是套餐的一个位置，内有可互换的备选；data 为各位置选中的备选（缺时取第一个）。
     * Flag "0" 的备选是固定菜品（数量 TCFZ_Count），放入 GroupID "-1" 的 "必选" 集合；
     * 其他为集合（每份选 TCFZ_Count 个），子项默认数量为其 F_Quantity。数量都乘以套餐份数。已选的口味保留。
     */
    private void buildPack(CartFoodItem item) {
        buildPack(item, false);
    }

    // keepCounts：换备选时，没换的组保留已选的数量
    private void buildPack(CartFoodItem item, boolean keepCounts) {
        // The old pack is kept so that chosen tastes, and with keepCounts the quantities, can be
        // copied onto matching children of the new pack.
        List<CartPackItem> oldPack = item.pack;
        item.pack = new ArrayList<>();
        // data holds one chosen alternative per slot; when its length differs, every choice resets
        // to its slot's first alternative, or to an empty PackItem for a slot with none.
        if (item.data.size() != item.allPackItemList.size()) {
            item.data.clear();
            for (int s = 0; s < item.allPackItemList.size(); s++) {
                List<PackItem> alternatives = item.allPackItemList.get(s);
                item.data.add(alternatives.size() > 0 ? alternatives.get(0) : new PackItem());
            }
        }
        float packCount = item.FT_Flag.equals("2") ? item.F_Quantity : 1;

        // Fixed items from every slot share this one group, which is inserted in front only if it
        // gained children.
        CartPackItem fixedGroup = new CartPackItem();
        fixedGroup.Flag = "0";
        fixedGroup.GroupID = "-1";
        fixedGroup.GroupName = "必选";
        fixedGroup.PackFoodID = item.FD_ID;
        for (int s = 0; s < item.data.size(); s++) {
            List<PackItem> alternatives = item.allPackItemList.get(s);
            PackItem chosen = item.data.get(s);
            // Stored on the new children or group, so a later 备选 choice knows the position and how
            // many alternatives the slot has.
            int index = beiXuanIndexOf(alternatives, chosen);
            if (chosen.Flag.equals("0")) {
                for (int j = 0; j < chosen.child.size(); j++) {
                    CartPackDetail detail = newPackDetail(chosen.child.get(j), item, fixedGroup.GroupID, chosen.TCFZ_Count);
                    // Example: TCFZ_Count 1 with 3 sets gives each fixed child a quantity of 3.
                    detail.F_Quantity = chosen.TCFZ_Count * packCount;
                    detail.beiXuanIndex = index;
                    detail.beiXuanLength = alternatives.size();
                    fixedGroup.child.add(detail);
                }
            } else {
                CartPackItem group = new CartPackItem();
                group.Flag = chosen.Flag;
                // The slot index as text, which stays the same while the slots are unchanged; the
                // fixed group's "-1" can never equal a slot index.
                group.GroupID = String.valueOf(s);
                group.GroupName = chosen.TCFZ_GroupName;
                group.PackFoodID = item.FD_ID;
                // Empty when the group has no children; selectBeiXuan finds a slot by matching
                // TCD_IDs.
                group.TCD_ID = chosen.child.size() > 0 ? chosen.child.get(0).TCD_ID : "";
                group.TCFZ_Count = chosen.TCFZ_Count;
                group.beiXuanIndex = index;
                group.beiXuanLength = alternatives.size();
                for (int j = 0; j < chosen.child.size(); j++) {
                    CartPackDetail detail = newPackDetail(chosen.child.get(j), item, group.GroupID, chosen.TCFZ_Count);
                    // Each child starts at its per-set default times the number of sets, e.g. a
                    // default of 1 with 2 sets gives 2, while the group may hold TCFZ_Count × sets
                    // in total.
                    detail.F_Quantity = chosen.child.get(j).F_Quantity * packCount;
                    group.child.add(detail);
                }
                item.pack.add(group);
            }
        }
        if (fixedGroup.child.size() > 0) {
            item.pack.add(0, fixedGroup);
        }

        // Matches new children to old ones by GroupID and FD_ID: the taste name is always copied,
        // the quantity only with keepCounts and an equal TCD_ID. Example: after one slot's
        // alternative changes, children of other slots keep their counts, and new children whose
        // TCD_ID differs start from their defaults. If several old children match, the last one
        // wins.
        for (int i = 0; i < item.pack.size(); i++) {
            for (int j = 0; j < item.pack.get(i).child.size(); j++) {
                CartPackDetail detail = item.pack.get(i).child.get(j);
                for (int k = 0; k < oldPack.size(); k++) {
                    for (int m = 0; m < oldPack.get(k).child.size(); m++) {
                        CartPackDetail old = oldPack.get(k).child.get(m);
                        if (old.GroupID.equals(detail.GroupID) && old.FD_ID.equals(detail.FD_ID)) {
                            detail.CPYQ_Name = old.CPYQ_Name;
                            if (keepCounts && old.TCD_ID.equals(detail.TCD_ID)) {
                                detail.F_Quantity = old.F_Quantity;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies identity fields from the server child and tags it with its row, group and group size;
     * the caller sets the quantity, and null strings become empty.
     */
    private CartPackDetail newPackDetail(CartPackDetail source, CartFoodItem item, String GroupID, int TCFZ_Count) {
        CartPackDetail detail = new CartPackDetail();
        detail.FD_ID = source.FD_ID;
        detail.FD_Name = source.FD_Name;
        detail.FD_DanWei = source.FD_DanWei == null ? "" : source.FD_DanWei;
        detail.TCD_ID = source.TCD_ID == null ? "" : source.TCD_ID;
        detail.CPYQ_ID = source.CPYQ_ID == null ? "" : source.CPYQ_ID;
        detail.SoldOut = source.SoldOut;
        detail.GroupID = GroupID;
        detail.PackFoodID = item.FD_ID;
        detail.TCFZ_Count = TCFZ_Count;
        return detail;
    }

    // 选中的备选在该位置中的序号（购物车可能经 JSON 复制过，按内容比较）
    private int beiXuanIndexOf(List<PackItem> alternatives, PackItem chosen) {
        // Identity is tried before comparing JSON text; with no match, the first alternative (0)
        // is returned, and each call serializes every alternative once.
        String chosenJson = JSON.toJSONString(chosen);
        for (int i = 0; i < alternatives.size(); i++) {
            if (alternatives.get(i) == chosen || JSON.toJSONString(alternatives.get(i)).equals(chosenJson)) {
                return i;
            }
        }
        return 0;
    }

    // 套餐集合还可选的数量：集合数量 TCFZ_Count × 套餐份数 − 已选子项数量
    public float getPackItemRemainCount(String PackFoodID, String GroupID, int TCFZ_Count) {
        // Only the first row with this FD_ID is summed, as in findPackFood; with no row, it
        // returns 0. Example: TCFZ_Count 2, 3 sets and children summing to 5 leave 1.
        CartFoodItem item = findPackFood(PackFoodID);
        if (item == null) {
            return 0;
        }
        float packCount = item.FT_Flag.equals("2") ? item.F_Quantity : 1;
        float sum = 0;
        for (int i = 0; i < item.pack.size(); i++) {
            if (item.pack.get(i).GroupID.equals(GroupID)) {
                for (int j = 0; j < item.pack.get(i).child.size(); j++) {
                    sum += item.pack.get(i).child.get(j).F_Quantity;
                }
            }
        }
        return TCFZ_Count * packCount - sum;
    }

    // 套餐子项加减（isSet false）或设定数量（isSet true）；不能超出集合还可选的数量
    public void processAddPackChild(CartPackDetail detail, boolean isSet, int count) {
        // A negative result is ignored rather than clamped, so −1 on a child at zero does nothing.
        float newCount = isSet ? count : detail.F_Quantity + count;
        if (newCount < 0) {
            return;
        }
        float remain = getPackItemRemainCount(detail.PackFoodID, detail.GroupID, detail.TCFZ_Count);
        // Only the increase is checked, so decreases always pass. Example: with 1 remaining and a
        // child at 2, +1 is allowed, but setting it to 4 (an increase of 2) is refused.
        if (newCount - detail.F_Quantity > remain) {
            Tools.alertInfo(this, "已超出集合数量，请先减少其他子项！");
            return;
        }
        detail.F_Quantity = newCount;
        refPackChild();
        mHandler.sendEmptyMessage(NotifyDataSetChanged);
    }

    private void refPackChild() {
        // Posts only when the dialog exists and reports itself as showing, so a closed dialog is
        // not redrawn.
        if (SelectPackChildActivity.INSTANCE != null && SelectPackChildActivity.showIng) {
            SelectPackChildActivity.INSTANCE.mHandler.sendEmptyMessage(SelectPackChildActivity.NotifyDataSetChanged);
        }
    }

    // 删除购物车中的开台套餐
    public void deleteOpenPack() {
        // Walks backwards so that removing by index does not skip the row that slides into the
        // freed position.
        for (int i = PubVariable.cartFoodItemList.size() - 1; i >= 0; i--) {
            CartFoodItem item = PubVariable.cartFoodItemList.get(i);
            if (item.F_GroupFlag != null && item.F_GroupFlag.equals("3")) {
                PubVariable.cartFoodItemList.remove(i);
            }
        }
        mHandler.sendEmptyMessage(NotifyDataSetChanged);
    }

    /**
     * 买送校验：向服务器查该菜品这个数量的赠送是否可行（msg 不为空即不可行），
     * 回调的 index 为下一个要查的位置 i + 1。
     */
    public void checkMaiSongMD5(CartFoodItem item, final int i, final Api.GetMaiSongMD5Listener listener) {
        GetCanGiveParam param = new GetCanGiveParam();
        param.Quantity = item.F_Quantity;
        param.FD_ID = item.FD_ID;
        param.R_ID = PubVariable.selectRoom.R_ID;
        param.MT_ID = PubVariable.selectRoom.MT_ID;
        Api.INSTANCE.getCanGive(new Api.GetCanGiveListener() {
            @Override
            public void onResult(CheckMaiSongMD5Result result) {
                if (result.msg == null) {
                    result.msg = "";
                }
                result.index = i + 1;
                listener.onResult(result);
            }
        }, JSON.toJSONString(param));
    }

    // 选备选：找到 BeiXuanItem 所在的套餐位置（按 TCD_ID），列出该位置的备选
    private void selectBeiXuan(BeiXuanItem beiXuanItem) {
        // Returns without opening anything when the pack row, or a slot holding a child with this
        // TCD_ID, is not found.
        CartFoodItem item = findPackFood(beiXuanItem.PackFoodID);
        if (item == null) {
            return;
        }
        int slot = -1;
        // slot < 0 in the condition stops the scan after the first matching slot, while the inner
        // loops still finish that slot. Example: a TCD_ID found among slot 2's alternatives gives
        // slot 2.
        for (int s = 0; s < item.allPackItemList.size() && slot < 0; s++) {
            for (PackItem alternative : item.allPackItemList.get(s)) {
                for (CartPackDetail child : alternative.child) {
                    if (beiXuanItem.TCD_ID.equals(child.TCD_ID)) {
                        slot = s;
                    }
                }
            }
        }
        if (slot < 0) {
            return;
        }
        // Remembered for onActivityResult, which applies the chosen index to this row and slot.
        beiXuanFoodItem = item;
        beiXuanSlot = slot;
        // The dialog reads its input from these static fields, so both are set before it starts;
        // foodCount is the number of sets, or 1 for rows that are not FT_Flag "2".
        SelectBeiXuanActivity.packItemList = item.allPackItemList.get(slot);
        BeiXuanViewAdapter.foodCount = item.FT_Flag.equals("2") ? item.F_Quantity : 1;
        startActivityForResult(new Intent(this, SelectBeiXuanActivity.class), RequestCode_BeiXuan);
    }

    // 选中开台套餐的可选菜品 FD_ID，其他可选菜品取消（数量为 0）
    private void selectKeXuan(String FD_ID) {
        // Every open-pack 可选 row with the chosen FD_ID gets its remembered quantity back, and all
        // others drop to 0. Example: with A→2 and B→3 and A selected, choosing B leaves A at 0 and
        // B at 3. An FD_ID with no remembered count ends at 0.
        for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {
            CartFoodItem item = PubVariable.cartFoodItemList.get(i);
            if (item.isKeXuanFood && item.F_GroupFlag != null && item.F_GroupFlag.equals("3")) {
                item.isKeXuanAndSelected = item.FD_ID.equals(FD_ID);
                Float count = keXuanCountMap.get(item.FD_ID);
                item.F_Quantity = item.isKeXuanAndSelected && count != null ? count : 0;
            }
        }
        if (SelectKaiTaiPeiActivity.INSTANCE != null && SelectKaiTaiPeiActivity.showIng) {
            SelectKaiTaiPeiActivity.INSTANCE.mHandler.sendEmptyMessage(SelectKaiTaiPeiActivity.NotifyDataSetChanged);
        }
        mHandler.sendEmptyMessage(NotifyDataSetChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == RequestCode_NumKeyBoard) {
            // foodCount is parsed as an int, so the keypad must return a whole number; it is
            // applied as a set, so the minimum order rule still applies.
            processAddFood(keyBoardItem, keyBoardFood, true, Integer.parseInt(data.getStringExtra("foodCount")));
        } else if (requestCode == RequestCode_BeiXuan) {
            // An index outside the slot's alternatives, including the −1 default for a missing
            // extra, is ignored.
            int index = data.getIntExtra("index", -1);
            List<PackItem> alternatives = beiXuanFoodItem.allPackItemList.get(beiXuanSlot);
            if (index >= 0 && index < alternatives.size()) {
                beiXuanFoodItem.data.set(beiXuanSlot, alternatives.get(index));
                // keepCounts is true, so slots other than the changed one keep their quantities.
                buildPack(beiXuanFoodItem, true);
                refPackChild();
                mHandler.sendEmptyMessage(NotifyDataSetChanged);
            }
        } else if (requestCode == RequestCode_TuanGouSource) {
            // Camera permission is requested only when missing; a grant continues in
            // onRequestPermissionsResult under the same request code.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class), RequestCode_TuanGouScan);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RequestCode_TuanGouScan);
            }
        } else if (requestCode == RequestCode_TuanGouScan) {
            checkTuanGou(data.getStringExtra("result"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the scanner only when Utils.verifyPermissions accepts the results; otherwise the
        // 团购 flow ends without a message.
        if (requestCode == RequestCode_TuanGouScan && Utils.verifyPermissions(grantResults)) {
            startActivityForResult(new Intent(this, CaptureActivity.class), RequestCode_TuanGouScan);
        }
    }

    // 核验团购商品券：券上的菜品单独成一张团购购物车，由券支付落单
    private void checkTuanGou(String code) {
        CheckTuanGouParam param = new CheckTuanGouParam();
        param.Flag = "点单";
        param.MT_ID = PubVariable.selectRoom.MT_ID;
        // Taken from the platform chosen in the earlier TuanGouPayActivity step.
        param.Source = TuanGouPayActivity.selectedTuanGouSource.Source;
        param.Code = code;
        Api.INSTANCE.checkTuanGou(new Api.CheckTuanGouListListener() {
            @Override
            public void onResult(CheckTuanGouResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(InputFoodActivity.this, result.msg);
                    return;
                }
                // Only the first entry of data is used.
                TuanGouResultItem item = result.data.get(0);
                if (item.Food == null) {
                    Tools.alertInfo(InputFoodActivity.this, "此券不是商品券，请在结账时使用！");
                    return;
                }
                PubVariable.tuanGouResultItem = item;
                // Built like an open-pack row, so a set-menu food gets its pack from its own data;
                // the flag is then cleared so that it counts as an ordinary row.
                CartFoodItem food = newOpenPackItem(JSON.parseObject(JSON.toJSONString(item.Food), RoomOpenKeXuan.class));
                food.F_GroupFlag = "";
                // The current cart, including any open-pack rows, is replaced by this single food
                // before CartActivity opens.
                PubVariable.cartFoodItemList.clear();
                PubVariable.cartFoodItemList.add(food);
                startActivity(new Intent(InputFoodActivity.this, CartActivity.class).putExtra("isTuanGouFood", true));
            }
        }, JSON.toJSONString(param));
    }

    public static final int NotifyDataSetChanged = 0;

    /**
     * 0 重绘（并转给 CartActivity 重算合计）；2/3 菜品 +/-，8 点菜品图片，15 点数量或文本行（obj Food）；
     * 4/5 购物车行 +/-（CartFoodItem）；6/7 套餐子项 +/-（CartPackDetail）；13 落单完成（Integer，-1 团购，否则落单方式 0-4）；
     * 14 选备选（BeiXuanItem）；16 选开台套餐的可选菜品（String FD_ID）。
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NotifyDataSetChanged:
                    foodAdapter.notifyDataSetChanged();
                    refCartBtn();
                    // Forwarding keeps CartActivity's list and totals in step with each change
                    // made here.
                    if (CartActivity.INSTANCE != null) {
                        CartActivity.INSTANCE.mHandler.sendEmptyMessage(CartActivity.NotifyDataSetChanged);
                    }
                    break;
                case 2:
                    // Menu buttons pass only the Food, so processAddFood finds or creates the row.
                    processAddFood(null, (Food) msg.obj, false, 1);
                    break;
                case 3:
                    processAddFood(null, (Food) msg.obj, false, -1);
                    break;
                case 4:
                    // Cart rows are passed directly, so findCartItem's open-pack filter does not
                    // apply here.
                    processAddFood((CartFoodItem) msg.obj, null, false, 1);
                    break;
                case 5:
                    processAddFood((CartFoodItem) msg.obj, null, false, -1);
                    break;
                case 6:
                    processAddPackChild((CartPackDetail) msg.obj, false, 1);
                    break;
                case 7:
                    processAddPackChild((CartPackDetail) msg.obj, false, -1);
                    break;
                case 8: {
                    // 已点的套餐点图片改子项，其他同 +
                    Food food = (Food) msg.obj;
                    // Uses findCartItem, so a set menu that exists only in the open pack is not
                    // found, and a new set is added instead.
                    CartFoodItem item = findCartItem(food.FD_ID);
                    if (item != null && item.FT_Flag.equals("2")) {
                        SelectPackChildActivity.initPackFood(item, item.FD_ID);
                        startActivity(new Intent(InputFoodActivity.this, SelectPackChildActivity.class));
                    } else {
                        processAddFood(item, food, false, 1);
                    }
                    break;
                }
                case 13:
                    mHandler.sendEmptyMessage(NotifyDataSetChanged);
                    // 扫码支付(2)由购物车自己提示，团购(-1)关闭时也会发来
                    int flag = (Integer) msg.obj;
                    // Example: flag 0 shows the success message, while −1 and the QR code flag do
                    // not.
                    if (flag >= 0 && flag != Constant.ConfirmInputFlag_QrCode) {
                        Tools.alertSuccess(InputFoodActivity.this, "落单成功！");
                    }
                    break;
                case 14:
                    selectBeiXuan((BeiXuanItem) msg.obj);
                    break;
                case 15: {
                    // Stored for onActivityResult, which applies the keypad value as a set;
                    // keyBoardItem is null when the food is not in the cart, and processAddFood
                    // then creates the row.
                    keyBoardFood = (Food) msg.obj;
                    keyBoardItem = findCartItem(keyBoardFood.FD_ID);
                    Intent intent = new Intent(InputFoodActivity.this, NumKeyBoardActivity.class);
                    intent.putExtra("foodName", keyBoardFood.FD_Name);
                    intent.putExtra("foodCount", Utils.formatFloat(keyBoardItem == null ? 0 : keyBoardItem.F_Quantity));
                    intent.putExtra("FD_ZuiShaoXianDianShu", keyBoardFood.FD_ZuiShaoXianDianShu);
                    startActivityForResult(intent, RequestCode_NumKeyBoard);
                    break;
                }
                case 16:
                    selectKeXuan((String) msg.obj);
                    break;
            }
        }
    };
}

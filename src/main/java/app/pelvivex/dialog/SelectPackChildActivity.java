/*
 * Lets the user adjust the sub-items of one set meal or buy-and-get item in the cart, editing the
 * cart entries in place. initPackFood must run before the dialog opens: it records which cart item
 * to edit and keeps a JSON snapshot of it. The handler fills the list from that cart item. Count
 * taps open a number keypad whose result goes back to InputFoodActivity. Cancel writes the
 * snapshot back over the cart entry, while OK first checks the group counts and required tastes
 * through checkInput.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelvivex.adapter.CartPackItemAdapter;
import app.pelvivex.adapter.MyListView;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SelectPackChildActivity extends BaseDialog implements View.OnClickListener {
    /**
     * Set in onCreate so other screens can post to mHandler; it is never cleared here.
     */
    public static SelectPackChildActivity INSTANCE;
    /**
     * True from onResume until onDestroy or Cancel, so callers can tell whether this dialog is up.
     */
    public static boolean showIng = false;
    public static final int NotifyDataSetChanged = 0;
    public static final int ClickCartPackDetailCount = 1;
    /**
     * FD_ID of the cart item being edited; static, so it survives from initPackFood into the new
     * activity.
     */
    private static String PackFoodID;
    /**
     * Snapshot used by Cancel to undo every change made while the dialog was open.
     */
    private static String PackFoodJSONString;

    private TextView txtTitle;
    private MyListView listView;
    private CartPackItemAdapter adapter;
    private List<CartPackItem> list = new ArrayList<>();
    /**
     * When Food is null, the first cart entry whose FD_ID matches is used. The snapshot is taken
     * at this point, so any change made to the cart after this call and before Cancel is undone
     * too.
     */
    public static void initPackFood(CartFoodItem Food, String FD_ID){
        PackFoodID = FD_ID;
        if (Food==null){
            for ( int i=0 ; i<PubVariable.cartFoodItemList.size() ; i++) {
                if (PubVariable.cartFoodItemList.get(i).FD_ID.equals(PackFoodID)) {
                    Food = PubVariable.cartFoodItemList.get(i);
                    break;
                }
            }
        }
        // 保存原始数据，取消时用于恢复
        PackFoodJSONString = JSON.toJSONString(Food);
    }
    /**
     * Number of meals the group counts are multiplied by; the handler sets it to the cart quantity
     * for FT_Flag "2" and to 1 otherwise.
     */
    private float foodCount=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectpackchild);
        // Stretches the dialog window to fill the screen instead of wrapping its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        initView();

        // Assigned after initView, but the refresh message posted there is only handled on a later
        // pass of the main loop, when the views already exist.
        INSTANCE = this;
    }

    private void initView() {
        //标题
        txtTitle = findViewById(R.id.txtTitle);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        if( !PubVariable.bIsMobileDevice ) {
            ImageView imgLogo = findViewById(R.id.imgLogo);
            if( imgLogo!=null ) {
                // The logo is only loaded when a logo path is set; on mobile devices this whole
                // block is skipped.
                if ( !PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL.equals("")) {
                    ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                    x.image().bind(imgLogo, "https://static-files.example/static/" + PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL, imageOptions, null);
                }
            }
        }

        listView = findViewById(R.id.listView);
        // The adapter shares this list, so list changes only appear after notifyDataSetChanged.
        adapter = new CartPackItemAdapter(this, list);
        listView.setAdapter(adapter);

        // Fills the list through the handler, so the first fill and later refreshes run the same
        // code.
        mHandler.sendEmptyMessage(NotifyDataSetChanged);

    }
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NotifyDataSetChanged) {
                //显示详细
                list.removeAll(list);
                for ( int i=0 ; i<PubVariable.cartFoodItemList.size() ; i++) {
                    if ( PubVariable.cartFoodItemList.get(i).FD_ID.equals(PackFoodID)) {
                        // FT_Flag "2" gets the set-meal title and scales by the cart quantity;
                        // every other flag gets the buy-and-get title with a count of 1.
                        if ( PubVariable.cartFoodItemList.get(i).FT_Flag.equals("2")) {
                            txtTitle.setText("更改套餐");
                            foodCount = PubVariable.cartFoodItemList.get(i).F_Quantity;
                        }
                        else {
                            txtTitle.setText("更改买送");
                            foodCount = 1;
                        }
                        for ( int j=0 ; j<PubVariable.cartFoodItemList.get(i).pack.size() ; j++) {
                            list.add(PubVariable.cartFoodItemList.get(i).pack.get(j));
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            else if (msg.what == ClickCartPackDetailCount) {
                //点击套餐子项的数量
                InputFoodActivity.INSTANCE.keyBoardPackDetailItem = (CartPackDetail) msg.obj;
                float remainCount = InputFoodActivity.INSTANCE.getPackItemRemainCount(InputFoodActivity.INSTANCE.keyBoardPackDetailItem.PackFoodID, InputFoodActivity.INSTANCE.keyBoardPackDetailItem.GroupID, InputFoodActivity.INSTANCE.keyBoardPackDetailItem.TCFZ_Count);
                Intent intent = new Intent(SelectPackChildActivity.this,NumKeyBoardActivity.class);
                intent.putExtra("foodName", InputFoodActivity.INSTANCE.keyBoardPackDetailItem.FD_Name);
                // A detail with quantity 0 starts the keypad at the group's remaining count, so
                // the user can accept the value that fills the group.
                intent.putExtra("foodCount", Utils.formatFloat( InputFoodActivity.INSTANCE.keyBoardPackDetailItem.F_Quantity==0 ? remainCount : InputFoodActivity.INSTANCE.keyBoardPackDetailItem.F_Quantity  ));
                startActivityForResult(intent, RequestCode_PackDetailNumKeyBoard);
            }
        }
    };

    @Override
    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        showIng = false;
        super.onDestroy();
    }

    /**
     * Returns false and shows one alert on the first failed check: the group counts are checked
     * first, and the taste check runs only if they all pass.
     */
    private boolean checkInput(){
        boolean bCheck = true;
        for ( int i=0 ; i<list.size() ; i++) {
            CartPackItem packItem = list.get(i);
            // Groups whose Flag is "0" are left out of the count check.
            if ( !packItem.Flag.equals("0")) {    //剔除
                // Example: foodCount 2 and TCFZ_Count 3 need children summing to 6, so children of
                // 2 and 4 pass and 2 and 3 fail.
                float count = foodCount * packItem.TCFZ_Count;
                int childCount = 0;
                for (int j = 0; j < packItem.child.size(); j++) {
                    // The compound assignment narrows each float quantity to int, so fractional
                    // quantities are truncated before the comparison.
                    childCount += packItem.child.get(j).F_Quantity;
                }
                if (count != childCount) {
                    // Only the first mismatching group is reported, but the loop still runs to the
                    // end.
                    if ( bCheck ) {
                        Tools.alertInfo(this, "套餐集合<" + packItem.GroupName + ">子项数量" + childCount + "不等于集合数量" + count + "，请调整子项数量！");
                        bCheck = false;
                    }
                }
            }
        }

        if ( bCheck ) {
            //检查口味
            List<String> kouWeiErrorFoodNames = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CartPackItem packItem = list.get(i);
                for (int j = 0; j < packItem.child.size(); j++) {
                    CartPackDetail pack = packItem.child.get(j);
                    // Only chosen children that have a taste group but no taste picked are
                    // checked.
                    if (pack.F_Quantity > 0 && pack.CPYQ_ID != null && !pack.CPYQ_ID.equals("") && (pack.CPYQ_Name == null || pack.CPYQ_Name.equals(""))) {

                        String CPYQ_BiXuanFlag = PubVariable.kouWeiBiXuanMap.get(pack.CPYQ_ID);

                        if (CPYQ_BiXuanFlag != null && CPYQ_BiXuanFlag.equals("1")) {
                            //有本选的口味
                            boolean hasExist = kouWeiErrorFoodNames.contains(pack.FD_Name);
                            if (!hasExist) {
                                // Each food name is listed only once, even if it appears in
                                // several groups.
                                kouWeiErrorFoodNames.add(pack.FD_Name);
                            }
                        }
                    }
                }
            }
            if (kouWeiErrorFoodNames.size() > 0) {
                StringBuilder sFoodNames = new StringBuilder();
                for (int i = 0; i < kouWeiErrorFoodNames.size(); i++) {
                    // Names are joined with the Chinese enumeration comma, and no separator goes
                    // before the first one.
                    sFoodNames.append(String.format("%s%s", sFoodNames.length() > 0 ? "、" : "", kouWeiErrorFoodNames.get(i)));
                }
                Tools.alertInfo(this, String.format("[%s]还没选择口味，请先选择口味！", sFoodNames));
                bCheck = false;
            }
        }
        return bCheck;
    }

    @Override
    public void onClick(View view) {

        switch ( view.getId())  {
            case R.id.btnCancel:
                // Cleared here as well as in onDestroy, so callers see the dialog as closed right
                // away.
                showIng = false;
                //从foodCartItemList中恢复成原先的数值
                for ( int i=0 ; i<PubVariable.cartFoodItemList.size() ; i++) {
                    if ( PubVariable.cartFoodItemList.get(i).FD_ID.equals(PackFoodID)) {
                        try{
                            // Puts a new object parsed from the snapshot into the cart slot; the
                            // list in this dialog still holds the old, edited objects.
                            PubVariable.cartFoodItemList.set(i, JSON.parseObject(PackFoodJSONString, CartFoodItem.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

                // Asks InputFoodActivity to redraw from the cart.
                InputFoodActivity.INSTANCE.mHandler.sendEmptyMessage(InputFoodActivity.NotifyDataSetChanged);
                finish();
                break;

            case R.id.btnOk:
                //是快速点击就返回
                if (Utils.isFastClick())
                    return;

                // Invalid input keeps the dialog open; checkInput has already shown the alert.
                if ( !checkInput()) {
                    break;
                }
                Intent intent = getIntent();
                // Returns the launching intent unchanged; the edits are already in the cart.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
    /**
     * Request code used to match the keypad result in onActivityResult.
     */
    private final int RequestCode_PackDetailNumKeyBoard = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bd = data.getExtras();
            if (requestCode == RequestCode_PackDetailNumKeyBoard) {
                String packDetailCount = bd.getString("foodCount");
                // The keypad value is parsed as a whole number and applied to the detail saved
                // when the count was tapped.
                InputFoodActivity.INSTANCE.processAddPackChild( InputFoodActivity.INSTANCE.keyBoardPackDetailItem, true, Integer.parseInt( packDetailCount ));
            }
        }
    }

}

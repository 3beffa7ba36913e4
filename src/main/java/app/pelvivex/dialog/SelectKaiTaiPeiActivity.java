/*
 * Full-screen dialog for reviewing the cart items whose F_GroupFlag is "3" before confirming them.
 * On creation it snapshots those items from PubVariable.cartFoodItemList into a static JSON
 * string. It then lists them grouped through Utils.getKaiTaiPeiGroupList and
 * KaiTaiPeiGroupAdapter, refreshing on the NotifyDataSetChanged message. OK checks each counted
 * group-3 item and its pack children for a required but empty flavor. If any are found it names
 * them in an alert and stays open; otherwise it refreshes CartActivity and returns RESULT_OK.
 * Cancel replaces the cart's group-3 items with the snapshot and refreshes InputFoodActivity, so
 * changes made while the dialog was open are undone.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import app.pelvivex.adapter.KaiTaiPeiGroupAdapter;
import app.pelvivex.adapter.MyListView;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.http.entity.KaiTaiPeiGroup;
import app.pelvivex.http.entity.KaiTaiPeiJsonObject;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.CartActivity;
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

public class SelectKaiTaiPeiActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned at the end of onCreate; gives other classes access to mHandler.
     */
    public static SelectKaiTaiPeiActivity INSTANCE;

    /**
     * Set in onResume and cleared in onDestroy; the cancel path also clears it earlier.
     */
    public static boolean showIng = false;

    /**
     * The only message code mHandler handles; it rebuilds the grouped list from the shared cart.
     */
    public static final int NotifyDataSetChanged = 0;

    private MyListView listView;
    private List<KaiTaiPeiGroup> list = new ArrayList<>();
    private KaiTaiPeiGroupAdapter adapter;

    /**
     * Static, so it is shared by all instances and overwritten each time a dialog is created;
     * cancel restores whatever the latest onCreate saved.
     */
    private static String KaiTaiPeiJSONString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectkaitaipei);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The snapshot is taken before the list is shown, so cancel can restore the cart as it was
        // when the dialog opened.
        initKaiTaiPeiFood();

        initView();

        INSTANCE = this;
    }

    private void initKaiTaiPeiFood()
    {
        // Serializing to JSON means the restored items are new objects, unaffected by edits made
        // to the cart items while the dialog is open.
        KaiTaiPeiJsonObject kaiTaiPeiFoods = new KaiTaiPeiJsonObject();
        for(int i = 0; i< PubVariable.cartFoodItemList.size(); i++)
        {
            CartFoodItem obj = PubVariable.cartFoodItemList.get(i);
            // Items with a null F_GroupFlag are skipped rather than compared.
            if(obj.F_GroupFlag!=null && obj.F_GroupFlag.equals("3"))
            {
                kaiTaiPeiFoods.data.add(obj);
            }
        }
        KaiTaiPeiJSONString = JSON.toJSONString(kaiTaiPeiFoods);
    }

    private void initView()
    {
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // The logo loads only on non-mobile devices, and only when the layout has imgLogo and
        // UIS_LogoURL is not empty.
        if(!PubVariable.bIsMobileDevice) {
            ImageView imgLogo = findViewById(R.id.imgLogo);
            if (imgLogo != null && !PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL.equals("")) {
                ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                x.image().bind(imgLogo, "https://cdn.example/static/"+PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL, imageOptions, null);
            }
        }

        listView = findViewById(R.id.listView);
        // The adapter keeps a reference to list, which handleMessage refills in place, so the same
        // object must stay bound.
        adapter = new KaiTaiPeiGroupAdapter(this, list);
        listView.setAdapter(adapter);

        // The first fill goes through the handler, so it runs after onCreate returns.
        mHandler.sendEmptyMessage(NotifyDataSetChanged);
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                //判断是否需要口味
                List<String> kouWeiErrorFoodNames = new ArrayList<String>();
                for (int i = 0; i < PubVariable.cartFoodItemList.size(); i++) {

                    CartFoodItem cartFoodItem = PubVariable.cartFoodItemList.get(i);

                    // An item counts when its quantity is positive, its group is "3", and it is
                    // either not optional or optional and selected. For example, an unselected
                    // optional item is skipped even if its flavor is empty.
                    if (cartFoodItem.F_Quantity > 0
                            && PubVariable.cartFoodItemList.get(i).F_GroupFlag != null
                            && PubVariable.cartFoodItemList.get(i).F_GroupFlag.equals("3")
                            && (!cartFoodItem.isKeXuanFood || cartFoodItem.isKeXuanAndSelected)
                            ) {
                        //口味
                        if (cartFoodItem.CPYQ_ID != null && !cartFoodItem.CPYQ_ID.equals("")
                                && (cartFoodItem.CPYQ_Name == null || cartFoodItem.CPYQ_Name.equals("")) //有口味，但是没有填
                                ) {

                            // A flavor is required only when kouWeiBiXuanMap maps the item's
                            // CPYQ_ID to "1". A missing entry counts as not required.
                            String CPYQ_BiXuanFlag = PubVariable.kouWeiBiXuanMap.get(cartFoodItem.CPYQ_ID);
                            if (CPYQ_BiXuanFlag != null && CPYQ_BiXuanFlag.equals("1")) {
                                // Names are deduplicated, so a dish that appears twice is listed
                                // once.
                                boolean hasExist = kouWeiErrorFoodNames.contains(cartFoodItem.FD_Name);
                                if (!hasExist) {
                                    kouWeiErrorFoodNames.add(cartFoodItem.FD_Name);
                                }
                            }
                        }

                        // Pack children are checked only when their parent passed the test above,
                        // and each child must have its own quantity above 0.
                        for (int j = 0; j < cartFoodItem.pack.size(); j++) {

                            CartPackItem cartPackItem = cartFoodItem.pack.get(j);

                            for (int k = 0; k < cartPackItem.child.size(); k++) {
                                CartPackDetail cartPackDetail = cartPackItem.child.get(k);

                                if (cartPackDetail.F_Quantity > 0
                                        && cartPackDetail.CPYQ_ID != null && !cartPackDetail.CPYQ_ID.equals("")
                                        && (cartPackDetail.CPYQ_Name == null || cartPackDetail.CPYQ_Name.equals("")) //有口味，但是没有填
                                        ) {

                                    String CPYQ_BiXuanFlag = PubVariable.kouWeiBiXuanMap.get(cartPackDetail.CPYQ_ID);
                                    if (CPYQ_BiXuanFlag != null && CPYQ_BiXuanFlag.equals("1")) {
                                        boolean hasExist = kouWeiErrorFoodNames.contains(cartPackDetail.FD_Name);
                                        if (!hasExist) {
                                            kouWeiErrorFoodNames.add(cartPackDetail.FD_Name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Names are joined with "、". For example, ["A","B"] gives "A、B", and the alert
                // then reads "[A、B]还没选择口味…".
                if (kouWeiErrorFoodNames.size() > 0) {
                    StringBuilder sFoodNames = new StringBuilder();
                    for (int i = 0; i < kouWeiErrorFoodNames.size(); i++) {
                        sFoodNames.append(String.format("%s%s", sFoodNames.length() > 0 ? "、" : "", kouWeiErrorFoodNames.get(i)));
                    }

                    Tools.alertError(this, String.format("[%s]还没选择口味，请先选择口味！", sFoodNames));
                    // Returns without a result, so the dialog stays open and the cart is
                    // unchanged.
                    return;
                }

                // Cleared on both the OK and cancel paths before leaving the dialog.
                PubVariable.serviceRecordReqStr = "";

                //刷新购物车
                CartActivity.INSTANCE.mHandler.sendEmptyMessage(CartActivity.NotifyDataSetChanged);

                Intent intent = getIntent();
                setResult(RESULT_OK, intent);

                finish();
                break;
            case R.id.btnCancel:
                showIng = false;

                //删除购物车中，开胎胚类型的菜
                for(int i = PubVariable.cartFoodItemList.size()-1; i>=0 ;i --)
                {
                    // Walks from the end, so remove(i) never shifts items that have not been
                    // visited yet.
                    CartFoodItem obj = PubVariable.cartFoodItemList.get(i);
                    //移除开胎胚类型菜(3)
                    if(obj.F_GroupFlag!=null && obj.F_GroupFlag.equals("3"))
                    {
                        PubVariable.cartFoodItemList.remove(i);
                    }
                }

                //将打开时保存的开胎胚类型的菜放回购物车前面
                try {
                    // Inserting at index i keeps the snapshot order at the front. For example, a
                    // snapshot [A,B] gives [A,B,…rest]. If parsing fails, the error is only logged
                    // and the cart is left with no group-3 items.
                    KaiTaiPeiJsonObject kaiTaiPeiJsonObject = JSON.parseObject(KaiTaiPeiJSONString, KaiTaiPeiJsonObject.class);
                    for (int i = 0; i < kaiTaiPeiJsonObject.data.size(); i++) {
                        PubVariable.cartFoodItemList.add(i, kaiTaiPeiJsonObject.data.get(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                PubVariable.serviceRecordReqStr = "";

                //刷新点菜界面
                InputFoodActivity.INSTANCE.mHandler.sendEmptyMessage(InputFoodActivity.NotifyDataSetChanged);

                // No setResult is called, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NotifyDataSetChanged:
                    // Empties the existing list rather than replacing it, so the adapter keeps
                    // working on the same object.
                    list.removeAll(list);
                    list.addAll(Utils.getKaiTaiPeiGroupList(PubVariable.cartFoodItemList,true));

                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}

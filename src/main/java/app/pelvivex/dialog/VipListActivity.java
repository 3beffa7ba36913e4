/*
 * Shows a full-screen list of VIP cards taken from the static vipList and lets the user pick one
 * and confirm it. Tapping a row copies that entry into the static tempVip and refreshes the
 * adapter. btnOk then returns RESULT_OK with the launching Intent unchanged, so a caller reads the
 * choice from tempVip. This class never fills vipList, so the list must be populated before the
 * dialog opens, and both static fields keep their values after it closes.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.pelvivex.adapter.VipListViewAdapter;
import app.pelvivex.http.entity.VipInfo;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VipListActivity extends BaseDialog implements View.OnClickListener {
    private VipListViewAdapter vipListViewAdapter;
    public static VipListActivity INSTANCE;
    public static boolean showIng = false;

    public static List<VipInfo> vipList = new ArrayList<>();
    /**
     * Not reset when the dialog opens, so a card chosen during an earlier showing still passes the
     * btnOk check.
     */
    public static VipInfo tempVip = new VipInfo();
    public static ListView vipListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_viplist);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();

        INSTANCE = this;
    }

    private void initView() {
        findViewById(R.id.btClose).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);

        vipListView = findViewById(R.id.vipListView);
        vipListViewAdapter = new VipListViewAdapter(this, vipList);
        vipListView.setAdapter(vipListViewAdapter);

        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list itself is unchanged; notifyDataSetChanged only rebuilds the rows after
                // tempVip has been replaced.
                tempVip = vipList.get(position);
                vipListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void onResume() {
        showIng = true;
        super.onResume();
    }

    protected void onDestroy() {
        showIng = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClose:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOk:
                // When Utils.isFastClick reports true, the tap is ignored and no result is
                // returned.
                if (Utils.isFastClick())
                    return;
                // A tempVip whose ID is empty counts as no card chosen, so the dialog stays open
                // and shows an alert.
                if (tempVip.ID.equals("")) {
                    Tools.alertInfo(INSTANCE, "请选择会员卡！");
                    return;
                }
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}

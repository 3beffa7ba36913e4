/*
 * A full-screen dialog that fetches the service list from the server and shows each item's
 * SS_Name. A tap stores the chosen ServiceItem in the static selectedService and returns
 * RESULT_OK. The result intent carries no extras, so callers read the choice from that static
 * field. Cancel returns RESULT_CANCELED and leaves selectedService unchanged.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.pelvivex.http.Api;
import app.pelvivex.http.entity.ServiceItem;
import app.pelvivex.http.param.GetServiceListParam;
import app.pelvivex.http.result.GetServiceListResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

// 呼叫服务：列出场所的服务项目，点选一项写入 selectedService 并返回 RESULT_OK，取消返回 RESULT_CANCELED
public class CallServiceActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Static, so it outlives this dialog. It keeps the last choice across openings and starts as
     * an empty ServiceItem.
     */
    public static ServiceItem selectedService = new ServiceItem();

    private ListView listView;
    /**
     * Empty until the reply arrives, so a tap before then finds no rows. Afterwards, row positions
     * match this list one to one, which is why position indexes it directly.
     */
    private List<ServiceItem> serviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_callservice);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedService = serviceList.get(position);
                // 调用方在 RESULT_OK 时会读 data.getExtras()，所以必须带一个 Intent
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(this);

        getServiceList();
    }

    private void getServiceList() {
        Api.INSTANCE.getServiceList(new Api.GetServiceListListener() {
            @Override
            public void onResult(GetServiceListResult result) {
                // A non-empty msg marks failure, including the "-1" results Api builds for network
                // and parse errors. The list then stays empty.
                if (result.msg != null && !result.msg.equals("")) {
                    Tools.alertError(CallServiceActivity.this, result.msg);
                    return;
                }
                serviceList = result.data;
                List<String> names = new ArrayList<>();
                for (ServiceItem item : serviceList) {
                    names.add(item.SS_Name);
                }
                // Each row inflates listitem_service and puts the name into its txtName view.
                listView.setAdapter(new ArrayAdapter<>(CallServiceActivity.this, R.layout.listitem_service, R.id.txtName, names));
            }
        }, JSON.toJSONString(new GetServiceListParam()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}

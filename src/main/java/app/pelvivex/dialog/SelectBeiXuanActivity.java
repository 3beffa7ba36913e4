package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import app.pelvivex.adapter.BeiXuanViewAdapter;
import app.pelvivex.http.entity.PackItem;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择套餐某一位置的备选：列出 packItemList（打开前由调用方设好，BeiXuanViewAdapter.foodCount 为套餐份数），
 * 点某项的选择按钮（msg 1，obj 为该 PackItem）后以 int "index"（在 packItemList 中的位置）返回 RESULT_OK。
 */
public class SelectBeiXuanActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Set in onCreate so code outside this dialog, such as the list's select buttons, can post to
     * mHandler. It points at the most recently created dialog.
     */
    public static SelectBeiXuanActivity INSTANCE;
    /**
     * Static so the caller can fill it before starting the dialog. The adapter and the handler's
     * indexOf both work on this same list.
     */
    public static List<PackItem> packItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectbeixuan);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// 全屏

        INSTANCE = this;

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new BeiXuanViewAdapter(this, packItemList));
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent();
                // indexOf compares with equals. An object not found in the list gives -1.
                intent.putExtra("index", packItemList.indexOf((PackItem) msg.obj));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
}

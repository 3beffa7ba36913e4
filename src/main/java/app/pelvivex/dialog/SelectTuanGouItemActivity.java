/*
 * Shows the group-buy results held in PubVariable.tuanGouResultItemList as a full-screen grid.
 * Tapping the close button or the background dismisses it with no result. An OnSelected message
 * posted to mHandler returns RESULT_OK with the launching intent and closes the dialog.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import app.pelvivex.adapter.TuanGouResultItemAdapter;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

public class SelectTuanGouItemActivity extends BaseDialog implements View.OnClickListener {
    /**
     * Set in onCreate so other code can reach mHandler.
     */
    public static SelectTuanGouItemActivity INSTANCE;
    public static boolean showIng = false;
    /**
     * Message code that ends the dialog with RESULT_OK.
     */
    public static final int OnSelected = 1;

    private GridView gridView;
    private TuanGouResultItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selecttuangouitem);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        initView();

        INSTANCE = this;
    }

    private void initView() {
        //关闭按钮
        findViewById(R.id.btClose).setOnClickListener(this);
        // Taps on the root layout close the dialog the same way as the close button.
        findViewById(R.id.layoutRoot).setOnClickListener(this);
        //网格
        gridView = findViewById(R.id.gridView);
        // The grid is bound to the shared result list itself, so it shows whatever that list holds
        // when it draws.
        adapter = new TuanGouResultItemAdapter(this, PubVariable.tuanGouResultItemList);
        gridView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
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
    public void onClick(View view) {

        switch ( view.getId() ) {
            case R.id.btClose:
            case R.id.layoutRoot:
                finish();
                break;
        }
    }
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == OnSelected) {
                // The launching intent goes back unchanged, so the pick itself has to be passed
                // through shared state by the sender.
                Intent intent = getIntent();
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    };
}

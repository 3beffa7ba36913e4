/*
 * Shows a full-screen dialog that lets the user pick one group-buy payment source from a grid and
 * returns RESULT_OK to the caller. initView fills sourceList with up to three entries, one for
 * each PubVariable auth flag that is set, and the grid's TuanGouSourceAdapter is built over that
 * list. When a SelectTuanGouSource message reaches mHandler, the chosen source is stored in the
 * static selectedTuanGouSource before the dialog finishes, so the caller reads the choice from
 * that field rather than from the returned Intent. The static INSTANCE and showIng fields let
 * other code reach the open dialog and tell whether it is showing.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import app.pelvivex.adapter.TuanGouSourceAdapter;
import app.pelvivex.http.entity.TuanGouSource;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;

import java.util.ArrayList;
import java.util.List;

public class TuanGouPayActivity extends BaseDialog implements View.OnClickListener {
    private GridView gridViewService;
    private TuanGouSourceAdapter sourceAdapter;
    public static TuanGouPayActivity INSTANCE;
    public static boolean showIng = false;

    /**
     * Static, so it keeps the last chosen source across dialog instances; only mHandler replaces
     * it, so its value is only meaningful after a RESULT_OK.
     */
    public static TuanGouSource selectedTuanGouSource = new TuanGouSource();
    private List<TuanGouSource> sourceList = new ArrayList<>();

    /**
     * Message.what code handled by mHandler; msg.obj must then be a TuanGouSource, or the cast
     * there throws ClassCastException.
     */
    public static final int SelectTuanGouSource = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tuangoupay);
        // Makes the dialog window cover the whole screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();

        INSTANCE = this;
    }

    private void initView() {
        findViewById(R.id.btClose).setOnClickListener(this);
        // Tapping layoutRoot closes the dialog just as btClose does, as onClick shows.
        findViewById(R.id.layoutRoot).setOnClickListener(this);
        this.gridViewService = findViewById(R.id.gridViewService);
        this.sourceAdapter = new TuanGouSourceAdapter(this, this.sourceList);
        this.gridViewService.setAdapter(this.sourceAdapter);

        // Empties the list before refilling it. The order of the three checks sets the grid order:
        // with all flags set the list is PAY_MT, PAY_DY, PAY_TG, and with none set it stays empty.
        sourceList.removeAll(sourceList);
        if (PubVariable.meiTuanAuth) {
            TuanGouSource source = new TuanGouSource();
            source.Source = "PAY_MT";
            source.Name = "美　团";
            this.sourceList.add(source);
        }
        if (PubVariable.douYinAuth) {
            TuanGouSource source = new TuanGouSource();
            source.Source = "PAY_DY";
            source.Name = "抖　音";
            this.sourceList.add(source);
        }
        if (PubVariable.xiaoChengXuAuth) {
            TuanGouSource source = new TuanGouSource();
            source.Source = "PAY_TG";
            source.Name = "小程序";
            this.sourceList.add(source);
        }
    }

    protected void onResume() {
        // showIng stays true from the first resume until onDestroy; pausing does not clear it.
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
            case R.id.layoutRoot:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, and its messages are handled there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SelectTuanGouSource:
                    // Stored before setResult and finish, so the field already holds the choice by
                    // the time the result is delivered.
                    selectedTuanGouSource = (TuanGouSource) msg.obj;
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };
}

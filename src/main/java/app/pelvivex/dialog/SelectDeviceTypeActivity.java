/*
 * Full-screen dialog where the user picks the role this device registers as. It shows the current
 * place's name. The three POS flags decide whether the iPad button group or the POS button group
 * is shown. btnLingWei or btnPosPaiWeiQuHao appears only when the place's CSF_YYPW function value
 * is "1". A click maps the button to a type code and sends the MAC plus the type to
 * Api.updateDevice. On err "0" the listener posts ResultOK to mHandler, which returns RESULT_OK
 * and finishes; any other err shows result.msg in an alert.
 */
package app.pelvivex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.Api;
import app.pelvivex.http.param.UpdateDeviceParam;
import app.pelvivex.http.result.UpdateDeviceResult;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.UtilBitmap;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;

public class SelectDeviceTypeActivity extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned at the end of onCreate; gives other classes access to mHandler.
     */
    public static SelectDeviceTypeActivity INSTANCE;

    /**
     * The only message code mHandler handles.
     */
    public static final int ResultOK = 1;

    /**
     * True from onResume until onDestroy, including while the dialog is paused.
     */
    public static boolean showIng = false;

    private LinearLayout layoutIpad;
    private LinearLayout layoutPos;

    private TextView txtChangSuoName;

    private Button btnDianDan;
    private Button btnLingWei;

    private Button btnPosHall;
    private Button btnPosRoom;
    private Button btnPosPaiWeiQuHao;

    private ImageView imgScreenshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectdevicetype);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView();

        INSTANCE = this;
    }

    private void initView()
    {
        layoutIpad = findViewById(R.id.layoutIpad);
        layoutPos = findViewById(R.id.layoutPos);

        txtChangSuoName = findViewById(R.id.txtChangSuoName);
        // Requires deviceLoginResult and its Current to be loaded before this dialog opens.
        txtChangSuoName.setText(PubVariable.deviceLoginResult.Current.Name);

        btnDianDan = findViewById(R.id.btnDianDan);
        btnLingWei = findViewById(R.id.btnLingWei);

        btnPosHall = findViewById(R.id.btnPosHall);
        btnPosRoom = findViewById(R.id.btnPosRoom);
        btnPosPaiWeiQuHao = findViewById(R.id.btnPosPaiWeiQuHao);

        btnDianDan.setOnClickListener(this);
        btnLingWei.setOnClickListener(this);

        btnPosHall.setOnClickListener(this);
        btnPosRoom.setOnClickListener(this);
        btnPosPaiWeiQuHao.setOnClickListener(this);

        // Both a missing CSF_YYPW entry and any value other than "1" give false. For example, "0"
        // hides the optional button.
        boolean showYYPW = PubVariable.deviceLoginResult.Current.Fun.get("CSF_YYPW") != null
                && PubVariable.deviceLoginResult.Current.Fun.get("CSF_YYPW").equals("1");

        // Any one of the three POS flags selects layoutPos; otherwise layoutIpad is shown. Each
        // branch applies showYYPW only to its own group's optional button.
        if(PubVariable.bLianDiPos||PubVariable.bXGDPos||PubVariable.bSunMiPos) {
            layoutIpad.setVisibility(View.GONE);
            layoutPos.setVisibility(View.VISIBLE);

            btnPosPaiWeiQuHao.setVisibility(showYYPW?View.VISIBLE:View.GONE);

        }
        else
        {
            layoutIpad.setVisibility(View.VISIBLE);
            layoutPos.setVisibility(View.GONE);

            btnLingWei.setVisibility(showYYPW?View.VISIBLE:View.GONE);
        }

        imgScreenshot = findViewById(R.id.imgScreenshot);
        // The screenshot is optional; when present it is drawn and then blurred in place as the
        // backdrop.
        if(PubVariable.bitmapScreenshot != null) {
            imgScreenshot.setImageBitmap(PubVariable.bitmapScreenshot);
            UtilBitmap.blurImageView(this,imgScreenshot,10,0);
        }

        // onClick has no case for these ids, so taps on the backdrop or dialog body do nothing and
        // never close the dialog.
        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.ll_dialog).setOnClickListener(this);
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

        // When Utils.isFastClick reports true, the click is dropped before any request is built.
        if(Utils.isFastClick()){
            return;
        }

        // The iPad buttons send 5 and 6, and the POS buttons send 13, 14 and 17. Unlisted ids,
        // such as root, fall through without a request.
        switch(v.getId()) {
            case R.id.btnDianDan:
                updateDevice("5");
                break;
            case R.id.btnLingWei:
                updateDevice("6");
                break;
            case R.id.btnPosHall:
                updateDevice("13");
                break;
            case R.id.btnPosRoom:
                updateDevice("14");
                break;
            case R.id.btnPosPaiWeiQuHao:
                updateDevice("17");
                break;
        }
    }
    /**
     * Sends only the MAC and the chosen type; the dialog stays open until the server answers.
     */
    private void updateDevice(String type)
    {
        UpdateDeviceParam updateDeviceParam = new UpdateDeviceParam();
        updateDeviceParam.GDL_MacNo = PubVariable.deviceMac;
        updateDeviceParam.GDL_Type = type;

        Api.INSTANCE.updateDevice(new Api.UpdateDeviceListener(){
            @Override
            public void onResult(UpdateDeviceResult result)
            {
                // Success is the string "0". It is posted to mHandler rather than finishing here,
                // so closing happens in handleMessage. A failure keeps the dialog open for another
                // choice.
                if(result.err.equals("0")) {
                    mHandler.sendEmptyMessage(ResultOK);
                }
                else
                    Tools.alertError(SelectDeviceTypeActivity.this,result.msg);
            }
        }, JSON.toJSONString(updateDeviceParam));
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResultOK:
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);

                    // Hides the backdrop and returns the launching Intent with RESULT_OK before
                    // finishing.
                    imgScreenshot.setVisibility(View.INVISIBLE);

                    finish();
                    break;
            }
        }
    };
}

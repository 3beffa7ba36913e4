/*
 * A Dialog built from a fixed layout with a status line and a close button. Callers pass a style,
 * may set the message or wire closeBtn, then show it.
 */
package app.pelvivex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.pelvivex.ipadnative.R;

/**
 * 处理中的等待框：转圈、提示文字和一个关闭按钮 closeBtn（默认隐藏，由调用方显示并设置点击）。
 * 视图在构造时就已建好，show 之前也可设置。
 */
public class LoadingProgress extends Dialog {

    public View closeBtn;
    private TextView txtMessage;

    public LoadingProgress(Context context, int style) {
        super(context, style);
        // The layout must be set before the lookups below, because they search it.
        setContentView(R.layout.dialog_loading);
        txtMessage = findViewById(R.id.txtMessage);
        closeBtn = findViewById(R.id.btnLoadingClose);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }
}

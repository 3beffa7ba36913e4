/*
 * Full-screen dialog in which the user enters a signed money adjustment on an on-screen digit
 * keypad and returns it to the caller. The starting value comes in as the float extra "money". It
 * is split into a sign flag, an integer-part string and a cents string. Keypad presses edit
 * whichever of the two strings curLine selects. Confirming parses the strings back into a double,
 * applies the sign, and returns it as the "money" extra with RESULT_OK. The static INSTANCE and
 * showIng fields let other code reach the live dialog and see whether it has been resumed.
 */
package app.pelvivex.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.component.TextView_login_input;
import app.pelvivex.ipadnative.BaseDialog;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.Utils;

/**
 * 调整金额
 */
public class ModifyAdjustActivity extends BaseDialog implements View.OnClickListener{


	/**
	 * Set once the views are built. onDestroy clears it only if it still points at this dialog, so
	 * an older dialog being destroyed does not wipe a newer one.
	 */
	public static ModifyAdjustActivity INSTANCE = null;
	/**
	 * Becomes true in onResume and is reset only in onDestroy, so it stays true while the dialog
	 * is paused.
	 */
	public static boolean showIng = false;

	private LinearLayout layoutAdd;
	private LinearLayout layoutMinutes;
	private TextView txtAdd;
	private TextView txtMinutes;
	private TextView_login_input txtMoney;
	private TextView_login_input txtDecimal;


	/**
	 * Holds digits only, because the sign lives in bMinus. The keypad limits it to six characters,
	 * and a single "0" is the only leading zero it allows.
	 */
	private String sMoney = "";
	/**
	 * Holds up to two fractional digits, kept exactly as typed.
	 */
	private String sDecimal = "";
	private boolean bMinus = false;

	/**
	 * A value of 1 routes keypad input to sMoney and 2 routes it to sDecimal. It starts at 1.
	 */
	private int curLine = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modifyadjust);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		initView();

		INSTANCE = this;
	}

	@Override
	protected void onResume() {
		showIng = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		showIng = false;
		if (INSTANCE == this) INSTANCE = null;
		super.onDestroy();
	}

	/**
	 * 状态变化后
	 */
	private void afterStateChange() {
		// Fills the selected sign button with the main colour and leaves the other outlined and
		// transparent. The casts require both layout backgrounds to be GradientDrawable shapes.
		if (bMinus) {
			//减
			txtMinutes.setTextColor(Utils.parseColor(PubVariable.rootColor.otherColor));
			GradientDrawable gb1 = (GradientDrawable)layoutMinutes.getBackground();
			gb1.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
			gb1.setColor(Utils.parseColor(PubVariable.rootColor.mainColor));

			txtAdd.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
			GradientDrawable gb2 = (GradientDrawable)layoutAdd.getBackground();
			gb2.setStroke(3, Utils.parseColor(PubVariable.rootColor.subColor));
			gb2.setColor(getResources().getColor(R.color.transparent));
		}else {
			//加
			txtAdd.setTextColor(Utils.parseColor(PubVariable.rootColor.otherColor));
			GradientDrawable gb1 = (GradientDrawable)layoutAdd.getBackground();
			gb1.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
			gb1.setColor(Utils.parseColor(PubVariable.rootColor.mainColor));

			txtMinutes.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
			GradientDrawable gb2 = (GradientDrawable)layoutMinutes.getBackground();
			gb2.setStroke(3, Utils.parseColor(PubVariable.rootColor.subColor));
			gb2.setColor(getResources().getColor(R.color.transparent));
		}

		// Only the integer line carries the sign, so switching sign never touches the decimal
		// line.
		txtMoney.setText((bMinus ? "-" : "+") + sMoney);
	}

	private void initView() {
		//关闭按钮
		findViewById(R.id.btClose).setOnClickListener(this);

		layoutAdd = findViewById(R.id.layoutAdd);
		layoutMinutes = findViewById(R.id.layoutMinutes);

		txtAdd = findViewById(R.id.txtAdd);
		txtMinutes = findViewById(R.id.txtMinutes);
		txtMoney = findViewById(R.id.txtMoney);
		txtDecimal = findViewById(R.id.txtDecimal);

		txtMoney.setOnClickListener(this);
		txtDecimal.setOnClickListener(this);
		
		// A missing extra defaults to 0, which counts as positive.
		float fValue = getIntent().getFloatExtra("money", 0.00f);
		if(fValue >= 0){
			bMinus = false;
			// This runs before sMoney is filled, so it briefly shows a bare sign; the setText a
			// few lines below redraws it with the digits.
			afterStateChange();
		}else{
			bMinus = true;
			afterStateChange();
			//取绝对值
			fValue = fValue * -1.0f;
		}
		// Runs after the absolute value is taken, so the cast truncates a positive number. For
		// -12.34, bMinus becomes true, fValue becomes 12.34 and sMoney becomes "12".
		sMoney = Integer.toString((int) fValue);
		// For 12.34f, the fraction is about 0.3400002; times 100 and rounded, it gives 34. A whole
		// amount gives 0, so sDecimal becomes "0" and the line shows ".0".
		int iCents = Math.round((fValue - (int) fValue) * 100);
		//小数部分按两位显示，例如 5 分显示为 .05
		sDecimal = (iCents > 0 && iCents < 10 ? "0" : "") + Integer.toString(iCents);
		
		txtMoney.setText((bMinus ? "-" : "+") + sMoney);
		txtDecimal.setText("." + sDecimal);
		

		//键盘
		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
		findViewById(R.id.btn4).setOnClickListener(this);
		findViewById(R.id.btn5).setOnClickListener(this);
		findViewById(R.id.btn6).setOnClickListener(this);
		findViewById(R.id.btn7).setOnClickListener(this);
		findViewById(R.id.btn8).setOnClickListener(this);
		findViewById(R.id.btn9).setOnClickListener(this);
		findViewById(R.id.btn0).setOnClickListener(this);
		findViewById(R.id.btnDel).setOnClickListener(this);
		findViewById(R.id.btnClear).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);

		//按钮
		layoutAdd.setOnClickListener(this);
		layoutMinutes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String sTemp = "";
		switch (v.getId()) {
			case R.id.btClose:
			case R.id.btnCancel:
				finish();
				break;
			case R.id.layoutAdd://加
				bMinus = false;
				afterStateChange();
				break;
			case R.id.layoutMinutes://减
				bMinus = true;
				afterStateChange();
				break;
			case R.id.btnOk://确定
				// Presses that Utils.isFastClick reports are dropped, and no result is returned
				// for them.
				if (Utils.isFastClick()) {
					break;
				}
				
				// Only the integer part is required; an empty cents string is read as "0" below.
				if(sMoney.equals("")){
					Tools.alertInfo(this, "请输入调整金额！");
					break;
				}

				// Reuses the launching intent as the result, so its other extras go back too. The
				// float "money" is replaced by a double under the same key.
				Intent intentOK = getIntent();
				Bundle bundleOK = new Bundle();
				// Cents digits are read as typed, so "12" and "5" give 12.5, not 12.05. The sign
				// is applied only after parsing. A double keeps the cents of six-digit amounts.
				double dValue = Double.parseDouble(sMoney + "." + (sDecimal.equals("") ? "0" : sDecimal) );
				if(bMinus) dValue = dValue * -1.0;
				bundleOK.putDouble("money", dValue);
				intentOK.putExtras(bundleOK);
				setResult(RESULT_OK, intentOK);
				//关闭
				finish();
				break;
			case R.id.btnClear://清除
				// Clear and backspace act only on the selected line, and the sign is kept.
				switch (curLine){
					case 1:
						sMoney = "";
						txtMoney.setText((bMinus ? "-" : "+") + sMoney);
						break;
					case 2:
						sDecimal = "";
						txtDecimal.setText("." + sDecimal);
						break;
				}
				break;
			case R.id.btnDel://退格
				switch (curLine){
					case 1:
						if(sMoney.length()>0){
							sMoney = sMoney.substring(0, sMoney.length() - 1);
							txtMoney.setText((bMinus ? "-" : "+") + sMoney);
						}
						break;
					case 2:
						if(sDecimal.length()>0){
							sDecimal = sDecimal.substring(0, sDecimal.length() - 1);
							txtDecimal.setText("." + sDecimal);
						}
						break;
				}
				break;
			case R.id.btn0://0-9
			case R.id.btn1:
			case R.id.btn2:
			case R.id.btn3:
			case R.id.btn4:
			case R.id.btn5:
			case R.id.btn6:
			case R.id.btn7:
			case R.id.btn8:
			case R.id.btn9:
				sTemp = ((TextView) v).getText().toString();
				switch (curLine){
					case 1:
						// Caps the integer part at six digits, so 999999 is the largest amount.
						if(sMoney.length() < 6) {
							// While sMoney is "0", another 0 is ignored and any other digit
							// replaces it, so pressing "0" then "7" gives "7", not "07".
							if( sMoney.equals("0") && v.getId() == R.id.btn0) {
								//整数部分不能有多个前导 0
							}else{
								if (sMoney.equals("0") && v.getId() != R.id.btn0) {
									sMoney = sTemp;
								} else {
									sMoney += sTemp;
								}
								txtMoney.setText((bMinus ? "-" : "+") + sMoney);
							}
						}
						break;
					case 2:
						// Cents have no leading-zero rule, so "0" then "5" gives "05", which
						// parses as .05.
						if (sDecimal.length() < 2) {
							sDecimal += sTemp;
							txtDecimal.setText("." + sDecimal);
						}
						break;
				}
				break;
			// Selecting a line only changes the target and the highlight; both strings are kept.
			case R.id.txtMoney://输入行
				curLine = 1;
				txtMoney.setState(1);
				txtDecimal.setState(0);
				break;
			case R.id.txtDecimal:
				curLine = 2;
				txtMoney.setState(0);
				txtDecimal.setState(1);
				break;
		}
	}
	
	//消息处理
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:

					break;
				case 1:

					break;
			}
		}
	};

}

/*
 * Price keypad. It relabels the input field and accepts at most one dot, two decimals and eight
 * characters. On OK it returns the text as typed under foodPrice.
 */
package app.pelvivex.dialog;

import android.os.Bundle;
import android.widget.TextView;

import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.Tools;

// 修改单价：标题为 "foodName"，确定时以字符串 "foodPrice" 返回输入的价格（最多两位小数）
public class SelectPriceActivity extends KeyPadDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("foodName"));
        ((TextView) findViewById(R.id.txtCountLabel)).setText(R.string.ordering_price_label);
    }

    @Override
    protected String onKey(String price, String key) {
        // For example, "12.5" plus "3" gives "12.53". A further digit is then refused, because
        // length 5 minus dot index 2 is 3, which is more than 2.
        int dot = price.indexOf('.');
        if (key.equals(".")) {
            if (dot >= 0) {
                return price;
            }
            if (price.equals("")) {
                // A leading dot is turned into "0.".
                price = "0";
            }
        } else if (dot >= 0 && price.length() - dot > 2) {
            return price;// 最多两位小数
        } else if (price.equals("0")) {
            // A lone 0 is replaced, so "0" then "5" gives "5", while "0." then "5" gives "0.5".
            price = "";
        }
        return price.length() < 8 ? price + key : price;
    }

    @Override
    protected void onOk() {
        // An empty input or one ending in a dot, such as "3.", is refused.
        if (sInput.equals("") || sInput.endsWith(".")) {
            Tools.alertInfo(this, "请输入价格！");
            return;
        }
        finishWith("foodPrice", sInput);
    }
}

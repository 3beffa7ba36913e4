/*
 * A plain AppCompatTextView subclass with the three standard view constructors and no added
 * behaviour, so layouts can name it as its own type.
 */
package app.pelvivex.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 购物车行内的小按钮（选择推销人、选择口味）：普通文字按钮，样式由布局给出。
 */
public class TextView_cartPrintRequireBtn extends AppCompatTextView {

    public TextView_cartPrintRequireBtn(Context context) {
        super(context);
    }

    public TextView_cartPrintRequireBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView_cartPrintRequireBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

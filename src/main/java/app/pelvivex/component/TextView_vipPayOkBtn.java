/*
 * Another self-outlining text button, with fixed padding of 10×5 (through Utils.dip2px) on every
 * device. It reads no custom attributes; attrs go only to the superclass. A background it creates
 * is a rounded top-to-bottom gradient from themeColor to themeGradientColor with a 1dp border.
 * Pressing turns the border mainColor, and release or cancel restores subColor. The listener
 * consumes all events and calls performClick on release so click listeners still run.
 */
package app.pelvivex.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

public class TextView_vipPayOkBtn extends AppCompatTextView {

    public TextView_vipPayOkBtn(Context context) {
        super(context);
        init();
    }

    public TextView_vipPayOkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextView_vipPayOkBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        this.setClickable(true);
        // The listener field is already initialised here, because field initializers run right
        // after super() and before init().
        this.setOnTouchListener(onTouchListener);
        this.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));

        this.setPadding(Utils.dip2px(getContext(),10),Utils.dip2px(getContext(),5),Utils.dip2px(getContext(),10),Utils.dip2px(getContext(),5));

        // Sets the resting subColor outline, creating the gradient background when none came from
        // XML.
        this.setBackground(PubVariable.rootColor.subColor);

    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int iAction = event.getAction();

            switch (iAction){
                case MotionEvent.ACTION_DOWN:
                    setBackground(PubVariable.rootColor.mainColor);
                    break;
                case MotionEvent.ACTION_UP:
                    setBackground(PubVariable.rootColor.subColor);

                    // Clicks fire only from here, because returning true below keeps the view's
                    // own touch handling from running.
                    v.performClick();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setBackground(PubVariable.rootColor.subColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }

            return true;
        }

    };

    private void setBackground(String v){
        // Any XML background must be a GradientDrawable for this cast to succeed.
        GradientDrawable myGrad = (GradientDrawable)  this.getBackground();
        if(myGrad != null)
        {
            // On an existing drawable only the stroke color changes; the fill and corners stay as
            // they were.
            myGrad.setStroke(Utils.dip2px(getContext(),1), Utils.parseColor(v));
        }
        else{
            // The gradient colors are fixed when the drawable is created and are not refreshed by
            // later presses.
            myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Utils.parseColor(PubVariable.rootColor.themeColor), Utils.parseColor(PubVariable.rootColor.themeGradientColor)});
            myGrad.setStroke(Utils.dip2px(getContext(),1),Utils.parseColor(v));
            myGrad.setCornerRadius(Utils.dip2px(getContext(),5));
            setBackground(myGrad);
        }
    }
}

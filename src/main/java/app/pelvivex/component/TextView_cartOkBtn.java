/*
 * A pressed-outline button with two extras: padding can be set from XML, and a background it
 * creates itself gets a top-to-bottom gradient fill from themeColor to themeGradientColor. init
 * picks default padding of 20×10, or 10×8 on mobile devices, and lets the cartOkBtn styleable
 * attributes override either value. It then applies the subColor outline. Touch down switches the
 * outline to mainColor, and release or cancel switches it back to subColor. Release also calls
 * performClick, because the listener consumes every event.
 */
package app.pelvivex.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

public class TextView_cartOkBtn extends AppCompatTextView {

    public TextView_cartOkBtn(Context context) {
        super(context);
        // Views created in code have no attributes, so only the device-based defaults apply.
        init(context,null);
    }

    public TextView_cartOkBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TextView_cartOkBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs) {

        this.setClickable(true);
        this.setOnTouchListener(onTouchListener);
        this.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
        // Padding values before Utils.dip2px; the mobile check and then the XML attributes may
        // replace them.
        int dx=20;
        int dy=10;
        if(PubVariable.bIsMobileDevice){
            dx = 10;
            dy = 8;
        }
        if(attrs!=null)
        {
            // Attribute values win over the device defaults. If XML sets only index 0 to 15 on a
            // mobile device, padding becomes 15 horizontally and 8 vertically.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cartOkBtn);
            if(a!=null)
            {
                // index 0: horizontal padding, index 1: vertical padding
                dx = a.getInt(0, dx);
                dy = a.getInt(1, dy);
                // recycle() hands the TypedArray back to the framework, so it must not be read
                // after this.
                a.recycle();
            }
        }

        this.setPadding(Utils.dip2px(getContext(),dx),Utils.dip2px(getContext(),dy),Utils.dip2px(getContext(),dx),Utils.dip2px(getContext(),dy));

        // The first outline is subColor, so at rest the stroke matches the text color.
        this.setBackground(PubVariable.rootColor.subColor);

    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // getAction is not masked, so multi-touch pointer events fall to default and change
            // nothing.
            int iAction = event.getAction();

            switch (iAction){
                case MotionEvent.ACTION_DOWN:
                    setBackground(PubVariable.rootColor.mainColor);
                    break;
                case MotionEvent.ACTION_UP:
                    setBackground(PubVariable.rootColor.subColor);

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
        GradientDrawable myGrad = (GradientDrawable)  this.getBackground();
        if(myGrad != null)
        {
            myGrad.setStroke(Utils.dip2px(getContext(),1), Utils.parseColor(v));
        }
        else{
            // The gradient colors are read only when the drawable is created; later calls change
            // just the stroke.
            myGrad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Utils.parseColor(PubVariable.rootColor.themeColor), Utils.parseColor(PubVariable.rootColor.themeGradientColor)});
            myGrad.setStroke(Utils.dip2px(getContext(),1),Utils.parseColor(v));
            myGrad.setCornerRadius(Utils.dip2px(getContext(),5));
            setBackground(myGrad);
        }
    }
}

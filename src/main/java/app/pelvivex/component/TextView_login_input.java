/*
 * Gives a text view an input-box look: mainColor text, themeGradientColor hint text, and a 1dp
 * rounded border whose color depends on a state number. Padding defaults to 10×5 and state to 0;
 * the loginInput styleable attributes can override all three from XML. The public setState lets
 * callers repaint the border later. It reuses the current GradientDrawable background or creates
 * one.
 */
package app.pelvivex.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

public class TextView_login_input extends AppCompatTextView {
    public TextView_login_input(Context context) {
        super(context);
        init(context,null);
    }

    public TextView_login_input(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TextView_login_input(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setTextColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        this.setHintTextColor(Utils.parseColor(PubVariable.rootColor.themeGradientColor));
        int dx=10;
        int dy=5;
        // Stays 0 when no state attribute is given.
        int state = 0;
        if(attrs!=null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.loginInput);
            if(a!=null)
            {
                // index 0: horizontal padding, 1: vertical padding, 2: border state
                dx = a.getInt(0, dx);
                dy = a.getInt(1, dy);
                state = a.getInt(2, 0);
                // setState runs before recycle(), while the attribute value has already been
                // copied into state.
                setState(state);
                a.recycle();
            }
        }
        else{
            // Views created in code start in state 0 with the default padding.
            setState(0);
        }
        this.setPadding(Utils.dip2px(getContext(),dx),Utils.dip2px(getContext(),dy),Utils.dip2px(getContext(),dx),Utils.dip2px(getContext(),dy));

    }

    /**
     * Only 0 is special: 0 draws a themeGradientColor border, and any other value, such as 1 or
     * -1, draws a mainColor one.
     */
    public void setState(int v){
        // A background from XML must be a GradientDrawable, or this cast throws.
        GradientDrawable myGrad = (GradientDrawable)  this.getBackground();
        if(myGrad != null)
        {
            myGrad.setStroke(Utils.dip2px(getContext(),1), Utils.parseColor((v==0?PubVariable.rootColor.themeGradientColor:PubVariable.rootColor.mainColor)));
            // The corner radius is reapplied to an existing background too, so an XML drawable
            // gets the same rounded corners as a created one.
            myGrad.setCornerRadius(Utils.dip2px(getContext(),5));
        }
        else{
            myGrad = new GradientDrawable();
            myGrad.setStroke(Utils.dip2px(getContext(),1),Utils.parseColor((v==0?PubVariable.rootColor.themeGradientColor:PubVariable.rootColor.mainColor)));
            myGrad.setCornerRadius(Utils.dip2px(getContext(),5));
            setBackground(myGrad);
        }
    }
}

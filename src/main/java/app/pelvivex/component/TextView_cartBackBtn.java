/*
 * A text button whose only pressed feedback is its outline, a 1dp rounded GradientDrawable border.
 * The border turns mainColor on touch down and goes back to subColor on release or cancel. All
 * three constructors run init, which sets subColor text, padding of 10×8 on mobile devices or
 * 20×10 otherwise (through Utils.dip2px), and the first outline. The touch listener consumes every
 * event and calls performClick itself on release, so ordinary click listeners still fire.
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

public class TextView_cartBackBtn extends AppCompatTextView {

    public TextView_cartBackBtn(Context context) {
        super(context);
        init();
    }

    public TextView_cartBackBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextView_cartBackBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        this.setClickable(true);
        // onTouchListener is a field initializer, which Java runs right after super() and before
        // init(), so it is already set here.
        this.setOnTouchListener(onTouchListener);
        this.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));

        if(PubVariable.bIsMobileDevice)
        {
            this.setPadding(Utils.dip2px(getContext(),10),Utils.dip2px(getContext(),8),Utils.dip2px(getContext(),10),Utils.dip2px(getContext(),8));
        }
        else {
            this.setPadding(Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 10), Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 10));
        }

        // Calls the private String overload below. With no background from XML it creates one; a
        // background from XML must be a GradientDrawable for the cast there to succeed.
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

                    // The release point is not checked, so lifting the finger anywhere after a
                    // press counts as a click.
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

            // Returning true skips the view's own touch handling, which is why the click is
            // triggered by hand above.
            return true;
        }

    };

    /**
     * This overload takes a color string; the else branch calls the framework's
     * setBackground(Drawable).
     */
    private void setBackground(String v){
        GradientDrawable myGrad = (GradientDrawable)  this.getBackground();
        if(myGrad != null)
        {
            // Changes the existing drawable in place, without mutate().
            myGrad.setStroke(Utils.dip2px(getContext(),1), Utils.parseColor(v));
        }
        else{
            // The created drawable has no fill, only the outline and rounded corners.
            myGrad = new GradientDrawable();
            myGrad.setStroke(Utils.dip2px(getContext(),1),Utils.parseColor(v));
            myGrad.setCornerRadius(Utils.dip2px(getContext(),5));
            setBackground(myGrad);
        }
    }
}

/*
 * Shows PrintRequire options as chips labelled with CPYQ_Name, styled by the selected flag.
 * Selected chips are filled with mainColor and use white text, while unselected ones are
 * transparent with a subColor outline and subColor text. The flag is only read here, and these
 * rows get no click listeners.
 */
package app.pelvivex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.PrintRequire;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class PrintRequireAdapter extends BaseAdapter{
	
	Context context;
    List<PrintRequire> list;//用list

    public PrintRequireAdapter(Context c, List<PrintRequire> lst) {
        context = c;
        list = lst;
    }

    @Override
    public int getCount() {
        return list.size();//总数
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);//item
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewTag", "SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View curView = view;
         
        if(curView == null)            
        {              
            curView = View.inflate(context, R.layout.griditem_printrequire, null);     
        }
 
        PrintRequire printRequire =  list.get(position);
            
        LinearLayout layoutPrintRequire = curView.findViewById(R.id.layoutPrintRequire);
        TextView txtPrintRequire = curView.findViewById(R.id.txtPrintRequire);

        if(printRequire.selected){
        	txtPrintRequire.setTextColor(context.getResources().getColor(R.color.white));
            // mutate() gives this view its own drawable state, so changing stroke and fill does
            // not affect other views built from the same background. The cast requires the
            // layout's background to be a GradientDrawable, or a ClassCastException is thrown.
            GradientDrawable myGrad = (GradientDrawable)layoutPrintRequire.getBackground().mutate();
            // The stroke is 3 pixels wide. Stroke and fill share mainColor, so a selected chip
            // shows no separate border.
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
            myGrad.setColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        }else{
            txtPrintRequire.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));
            // Both branches set text colour, stroke and fill, so a recycled chip never keeps the
            // previous row's selected look.
            GradientDrawable myGrad = (GradientDrawable)layoutPrintRequire.getBackground().mutate();
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.subColor));
            myGrad.setColor(context.getResources().getColor(R.color.transparent));
        }

        txtPrintRequire.setText(printRequire.CPYQ_Name);

        return curView;
    }	
}

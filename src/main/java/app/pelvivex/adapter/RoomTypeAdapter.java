/*
 * Builds grid chips for RoomType entries from the griditem_roomtype layout, each labelled with
 * RT_Name. One static selectedID, matched against RT_ID at bind time, picks the highlighted chip.
 * That chip gets a main-color fill and outline with text in otherColor; the rest show a subColor
 * outline and subColor text over a transparent fill. All colors are read from
 * PubVariable.rootColor whenever a cell is bound, so a theme change shows once the grid redraws.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.RoomType;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class RoomTypeAdapter extends BaseAdapter {
    Context context;
    List<RoomType> list;

    /**
     * Shared across every RoomTypeAdapter instance and separate from RoomRegionAdapter.selectedID.
     */
    public static String selectedID = "";

    public RoomTypeAdapter(Context c, List<RoomType> l){
        context = c;
        list = l;
    }
    @Override
    public int getCount(){
        return  list.size();
    }
    @Override
    public Object getItem(int position) { return list.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View curView = view;
        // A reused view arrives with the previous row's styling, which the if/else below always
        // overwrites.
        if(curView == null){
            curView = View.inflate(context, R.layout.griditem_roomtype,null);
        }

        RoomType item = list.get(i);

        LinearLayout layoutRoomType;
        TextView txtRoomType;

        layoutRoomType = curView.findViewById(R.id.layoutRoomType);
        txtRoomType = curView.findViewById(R.id.txtRoomType);

        if(selectedID.equals(item.RT_ID)){
            //selected
            txtRoomType.setTextColor(Utils.parseColor(PubVariable.rootColor.otherColor));

            // mutate() keeps the color change on this cell's background instead of the drawable
            // state shared by other chips from the same layout.
            GradientDrawable myGrad = (GradientDrawable) layoutRoomType.getBackground().mutate();
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
            myGrad.setColor(Utils.parseColor((PubVariable.rootColor.mainColor)));
        }
        else{
            txtRoomType.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));

            GradientDrawable myGrad = (GradientDrawable) layoutRoomType.getBackground().mutate();
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.subColor));
            // Both branches set stroke and fill; leaving out either would leave a recycled cell
            // half-styled.
            myGrad.setColor(context.getResources().getColor(R.color.transparent));
        }

        txtRoomType.setText(item.RT_Name);
        return curView;
    }
}

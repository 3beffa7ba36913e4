/*
 * Turns a list of RoomRegion entries into grid cells, each a rounded chip labelled with RR_Name.
 * The static selectedID decides which chip looks selected, and it is compared with each item's
 * RR_ID every time a cell is bound. The matching chip is filled with the theme main color and gets
 * white text; every other chip gets a subColor outline and subColor text on a transparent fill.
 * Changing selectedID affects only cells bound afterwards, so the grid has to redraw to show a new
 * choice.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.RoomRegion;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class RoomRegionAdapter extends BaseAdapter {
    Context context;
    List<RoomRegion> list;

    /**
     * Static, so one selection is shared by all instances of this adapter.
     */
    public static String selectedID = "";

    public RoomRegionAdapter(Context c, List<RoomRegion> l){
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
        // Recycled cells keep their earlier colors, so both branches below set the text color,
        // stroke and fill.
        if(curView == null){
            curView = View.inflate(context, R.layout.griditem_roomregion,null);
        }

        RoomRegion item = list.get(i);

        LinearLayout layoutRoomRegion;
        TextView txtRoomRegion;

        layoutRoomRegion = curView.findViewById(R.id.layoutRoomRegion);
        txtRoomRegion = curView.findViewById(R.id.txtRoomRegion);

        // selectedID is the receiver of equals, so an item with a null RR_ID is treated as not
        // selected.
        if(selectedID.equals(item.RR_ID)){
            //selected

            txtRoomRegion.setTextColor(context.getResources().getColor(R.color.white));

            // mutate() gives this cell its own drawable state. Drawables inflated from one
            // resource otherwise share state, and recoloring one chip could recolor others. Stroke
            // width 3 is in raw pixels.
            GradientDrawable myGrad = (GradientDrawable) layoutRoomRegion.getBackground().mutate();
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
            myGrad.setColor(Utils.parseColor(PubVariable.rootColor.mainColor));
        }
        else{
            txtRoomRegion.setTextColor(Utils.parseColor(PubVariable.rootColor.subColor));

            GradientDrawable myGrad = (GradientDrawable) layoutRoomRegion.getBackground().mutate();
            myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.subColor));
            myGrad.setColor(context.getResources().getColor(R.color.transparent));
        }

        txtRoomRegion.setText(item.RR_Name);
        return curView;
    }
}

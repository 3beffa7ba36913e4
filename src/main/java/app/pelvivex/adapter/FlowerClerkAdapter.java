/*
 * Binds each Clerk to a grid cell that shows its C_YiMing. The text colour comes from the shared
 * theme in PubVariable.rootColor, and so do the cell's outline and fill. The colours are read
 * again on every bind, so a theme change shows up on the next redraw.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.Clerk;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class FlowerClerkAdapter extends BaseAdapter {

	Context context;
	List<Clerk> list;
	public FlowerClerkAdapter(Context c, List<Clerk> lst){
		context = c;
		list = lst;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View curView = view;
		if (curView == null) {
			curView = View.inflate(context,R.layout.griditem_flowerclerk, null);
		}

		final Clerk clerk = list.get(i);
		
		LinearLayout layoutClerk = curView.findViewById(R.id.layoutClerk);
		TextView txtClerkName = curView.findViewById(R.id.txtClerkName);
		txtClerkName.setText(clerk.C_YiMing);
		txtClerkName.setTextColor(Utils.parseColor(PubVariable.rootColor.otherColor));
		
		// The layout background must be a GradientDrawable or this cast throws. The 3-pixel stroke
		// and the fill both use mainColor, so the outline blends into the fill.
		GradientDrawable myGrad = (GradientDrawable)layoutClerk.getBackground();
		myGrad.setStroke(3, Utils.parseColor(PubVariable.rootColor.mainColor));
		myGrad.setColor(Utils.parseColor(PubVariable.rootColor.mainColor));

		return curView;
	}

}

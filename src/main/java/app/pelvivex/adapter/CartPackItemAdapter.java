/*
 * Binds each CartPackItem, which is a group inside a package, to a row with a title and a nested
 * list of the group's child details, shown through CartPackDetailAdapter. The title's quantity is
 * taken from the parent cart food, found by PackFoodID in PubVariable.cartFoodItemList.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.http.entity.BeiXuanItem;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackItem;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class CartPackItemAdapter extends BaseAdapter {

	Context context;
	List<CartPackItem> list;

	public CartPackItemAdapter(Context c, List<CartPackItem> lst){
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
			curView = View.inflate(context,R.layout.griditem_cartpackitem, null);
		}
		
		final CartPackItem cartPackItem = list.get(i);
		TextView txtGroupName = curView.findViewById(R.id.txtGroupName);
		TextView btnBeiXuan = curView.findViewById(R.id.btnBeiXuan);
		// This works the same as the detail adapter's alternatives button, except that isBiXuan is
		// false.
		if(cartPackItem.beiXuanLength > 1){
			btnBeiXuan.setVisibility(View.VISIBLE);
			btnBeiXuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BeiXuanItem beiXuanItem = new BeiXuanItem();
					beiXuanItem.isBiXuan = false;
					beiXuanItem.beiXuanIndex = cartPackItem.beiXuanIndex;
					beiXuanItem.beiXuanLength = cartPackItem.beiXuanLength;
					beiXuanItem.PackFoodID = cartPackItem.PackFoodID;
					beiXuanItem.TCD_ID = cartPackItem.TCD_ID;
					InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(14,beiXuanItem));
				}
			});
		}else{
			btnBeiXuan.setVisibility(View.GONE);
		}
		
		CartFoodItem curFood = null;
		// This finds the first cart food whose FD_ID matches, or leaves curFood null.
		for(int j = 0; j < PubVariable.cartFoodItemList.size(); j ++){
			if(PubVariable.cartFoodItemList.get(j).FD_ID.equals(cartPackItem.PackFoodID)){
				curFood = PubVariable.cartFoodItemList.get(j);
				break;
			}
		}
		
		// For GroupID "-1", GroupName is shown only when the parent exists and has FT_Flag "2".
		// Otherwise a fixed gift label is shown.
		if(cartPackItem.GroupID.equals("-1")){
			txtGroupName.setText(curFood != null && curFood.FT_Flag.equals("2") ? cartPackItem.GroupName : "赠送项目");
		}else{
			// The count is scaled by the parent's quantity only when FT_Flag is "2" and that
			// quantity is positive. For example, TCFZ_Count 2 with a parent quantity of 3 shows 6,
			// and any other flag shows 2. When no parent is found, no count is added to the title.
			float packCount = 1;
			if(curFood != null && curFood.FT_Flag.equals("2")){
				if(curFood.F_Quantity > 0)
					packCount = curFood.F_Quantity;
			}
			txtGroupName.setText(cartPackItem.GroupName + (curFood != null ? 
					"(数量:" + Utils.formatFloat(cartPackItem.TCFZ_Count * packCount) + ")" : ""));
		}
		
		// A new adapter is built on every bind and wraps cartPackItem.child directly.
		MyListView gridView = curView.findViewById(R.id.gridView);
		CartPackDetailAdapter adapter = new CartPackDetailAdapter(context, cartPackItem.child);
		gridView.setAdapter(adapter);
		
		return curView;
	}

}

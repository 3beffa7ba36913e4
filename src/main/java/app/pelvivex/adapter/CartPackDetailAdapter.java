/*
 * Binds each CartPackDetail in the list to a recycled grid row that shows the food name, its
 * quantity, plus and minus controls, a flavour button and, when needed, a button for the
 * alternatives. The clicks do not change any data here. Each click either posts a message that
 * carries this row's CartPackDetail to the static INSTANCE handler of InputFoodActivity or
 * SelectPackChildActivity, or it stores the detail in static fields of SelectPrintRequireActivity
 * and then starts that activity. The row state also depends on the shared
 * PubVariable.cartFoodItemList, where the parent food is found by PackFoodID.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.pelvivex.dialog.SelectPackChildActivity;
import app.pelvivex.dialog.SelectPrintRequireActivity;
import app.pelvivex.http.entity.BeiXuanItem;
import app.pelvivex.http.entity.CartFoodItem;
import app.pelvivex.http.entity.CartPackDetail;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class CartPackDetailAdapter extends BaseAdapter {

	Context context;
	/**
	 * The list is kept by reference and not copied, so the adapter always shows the caller's
	 * current list.
	 */
	List<CartPackDetail> list;
	public CartPackDetailAdapter(Context c, List<CartPackDetail> lst){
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
		// The ID is just the position, so it changes whenever items before this row are added or
		// removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View curView = view;
		// Rows are recycled, so every visibility and listener below has to be set on each path. If
		// one is not, the row keeps the state left by the previous item.
		if (curView == null) {
			curView = View.inflate(context,R.layout.griditem_cartpackdetail, null);
		}
		
		final CartPackDetail cartPackDetail = list.get(i);
		
		TextView btnBeiXuan = curView.findViewById(R.id.btnBeiXuan);
		// The button appears only when beiXuanLength is 2 or more. A length of 1 or 0 hides it.
		if(cartPackDetail.beiXuanLength > 1){
			btnBeiXuan.setVisibility(View.VISIBLE);
			btnBeiXuan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isBiXuan is true here, while CartPackItemAdapter sends false. Message 14
					// needs InputFoodActivity.INSTANCE to be non-null when the click happens.
					BeiXuanItem beiXuanItem = new BeiXuanItem();
					beiXuanItem.isBiXuan = true;
					beiXuanItem.beiXuanIndex = cartPackDetail.beiXuanIndex;
					beiXuanItem.beiXuanLength = cartPackDetail.beiXuanLength;
					beiXuanItem.PackFoodID = cartPackDetail.PackFoodID;
					beiXuanItem.TCD_ID = cartPackDetail.TCD_ID;
					InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(14,beiXuanItem));
				}
			});
		}else{
			btnBeiXuan.setVisibility(View.GONE);
		}
		
		TextView txtFoodName = curView.findViewById(R.id.txtFoodName);
		TextView imgMinis = curView.findViewById(R.id.imgMinis);
		TextView txtCount = curView.findViewById(R.id.txtCount);
		TextView imgAdd = curView.findViewById(R.id.imgAdd);
		txtCount.setText(Utils.formatFloat(cartPackDetail.F_Quantity));
		
		// This is a linear search that keeps the first cart food whose FD_ID matches PackFoodID.
		// curFood stays null when nothing matches.
		CartFoodItem curFood = null;
		for(int j = 0; j < PubVariable.cartFoodItemList.size(); j ++){
			if(PubVariable.cartFoodItemList.get(j).FD_ID.equals(cartPackDetail.PackFoodID)){
				curFood = PubVariable.cartFoodItemList.get(j);
				break;
			}
		}
	
		// INVISIBLE keeps the layout space of the hidden controls. The count listener is cleared
		// so a recycled row cannot fire the listener of an earlier item.
		if(cartPackDetail.GroupID.equals("-1") || (curFood != null && curFood.F_Quantity == 0)){
			imgMinis.setVisibility(View.INVISIBLE);
			imgAdd.setVisibility(View.INVISIBLE);
			txtCount.setOnClickListener(null);
		}else{
			imgMinis.setVisibility(View.VISIBLE);
			imgAdd.setVisibility(View.VISIBLE);
			// Minus posts message 7 and plus posts message 6, both to InputFoodActivity, and both
			// carry this detail object.
			imgMinis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(7,cartPackDetail));
				}
			});
			
			imgAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputFoodActivity.INSTANCE.mHandler.sendMessage(InputFoodActivity.INSTANCE.mHandler.obtainMessage(6,cartPackDetail));
				}
			});
			
			txtCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectPackChildActivity.INSTANCE.mHandler.sendMessage(SelectPackChildActivity.INSTANCE.mHandler.obtainMessage(SelectPackChildActivity.ClickCartPackDetailCount,cartPackDetail));
				}
			});
		}
			
		txtFoodName.setText(cartPackDetail.FD_Name);

		// This block runs after the quantity block so that sold-out wins. It hides the controls
		// completely (GONE), replaces the count text with a sold-out label and removes the count
		// listener.
		if(cartPackDetail.SoldOut != null && cartPackDetail.SoldOut.equals("1")){
			imgMinis.setVisibility(View.GONE);
			imgAdd.setVisibility(View.GONE);
			txtCount.setText("已售罄");
			txtCount.setOnClickListener(null);
		}

		TextView txtKouWeiValue = curView.findViewById(R.id.txtKouWeiValue);
		TextView txtKouWeiBtn = curView.findViewById(R.id.txtKouWeiBtn);
		// The flavour controls are hidden when the quantity is 0 or less, or when there is no
		// CPYQ_ID. Otherwise the button text depends on whether CPYQ_Name is empty, and a name
		// that is present is shown in parentheses.
		if(cartPackDetail.F_Quantity <= 0 || cartPackDetail.CPYQ_ID.equals("")){
			txtKouWeiValue.setVisibility(View.GONE);
			txtKouWeiBtn.setVisibility(View.GONE);
		}else{
			if(cartPackDetail.CPYQ_Name.equals("")){
				txtKouWeiValue.setVisibility(View.INVISIBLE);
				txtKouWeiBtn.setText("选口味");
				txtKouWeiBtn.setVisibility(View.VISIBLE);
			}else{
				txtKouWeiValue.setVisibility(View.VISIBLE);
				txtKouWeiValue.setText("(" + cartPackDetail.CPYQ_Name + ")");
				txtKouWeiBtn.setText("改口味");
				txtKouWeiBtn.setVisibility(View.VISIBLE);
			}
		}

		// The listener is attached even when the button is GONE. cartFoodItem is set to null so
		// that the started activity works on the pack detail alone.
		txtKouWeiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPrintRequireActivity.cartFoodItem = null;
				SelectPrintRequireActivity.cartPackDetail = cartPackDetail;
				Intent intent = new Intent(context,SelectPrintRequireActivity.class);
				context.startActivity(intent);
			}
		});

		return curView;
	}

}

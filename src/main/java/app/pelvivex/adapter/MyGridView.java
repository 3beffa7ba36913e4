/*
 * A GridView meant to sit inside a scrolling layout. It measures with a huge AT_MOST height spec,
 * so it reports the full height of all its rows instead of scrolling. It can also show a
 * RecyclerView adapter's items by wrapping that adapter in a BaseAdapter, which creates and binds
 * a fresh holder for each cell.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 嵌套在可滚动布局中的 GridView：按全部内容的高度测量，自身不滚动。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits inside the 30 bits a MeasureSpec keeps for size. With
        // AT_MOST the grid lays out every row rather than clipping to the parent's bounded height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    // 菜品网格（FoodListViewAdapter）：FoodAdapter 是 RecyclerView 的适配器，每格用它建行并绑定
    public void setAdapter(final FoodAdapter foodAdapter) {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return foodAdapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not used, so each call creates a new holder for the position's
                // view type, binds it and returns its itemView.
                RecyclerView.ViewHolder holder = foodAdapter.onCreateViewHolder(parent, foodAdapter.getItemViewType(position));
                foodAdapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        });
    }
}

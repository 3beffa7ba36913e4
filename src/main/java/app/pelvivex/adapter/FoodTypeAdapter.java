/*
 * Shows the list of food categories, highlights the one whose FT_ID equals
 * InputFoodActivity.selectType, and reports taps by position to an optional listener. The click
 * listener is attached once per holder at creation and reads the position from the item's tag,
 * which each bind rewrites. Because the highlight is read from the static selection at bind time,
 * the caller must refresh the adapter after changing selectType.
 */
package app.pelvivex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.http.entity.FoodType;
import app.pelvivex.ipadnative.InputFoodActivity;
import app.pelvivex.ipadnative.R;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import java.util.List;

public class FoodTypeAdapter extends RecyclerView.Adapter<FoodTypeAdapter.ViewHolder> {

    Context context;
    List<FoodType> list;
    /**
     * Optional; when it is null, taps are ignored.
     */
    OnItemClickListener onItemClickListener;

    public FoodTypeAdapter(Context context,List<FoodType> list){
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public FoodTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_foodtype, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Attached once per holder. It reads the position from the tag set in onBindViewHolder, so
        // a recycled holder reports its current position, not the one it was created for.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null)
                onItemClickListener.onItemClick(v,(int) v.getTag());
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FoodTypeAdapter.ViewHolder holder, int position) {
        FoodType type = this.list.get(position);
        holder.txtName.setText(type.FT_Name);
        // The badge appears only for a category named exactly "店家推荐"; FT_Name must not be null.
        holder.txtZan.setVisibility(type.FT_Name.equals("店家推荐")? View.VISIBLE:View.GONE);
        // The selected category gets the main color at alpha "1A" and the marker. Both branches
        // set the background and the marker because holders are reused.
        if (type.FT_ID.equals(InputFoodActivity.selectType)) {
            // 选中的分类
            holder.layoutRoot.setBackgroundColor(Utils.parseAlphaColor(PubVariable.rootColor.mainColor, "1A"));
            holder.imgSelected.setVisibility(View.VISIBLE);
        }else{
            holder.layoutRoot.setBackground(null);
            holder.imgSelected.setVisibility(View.GONE);
        }

        // Must run on every bind; the click listener reads this tag back as the position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        if (this.list != null) {
            return this.list.size();
        }
        return 0;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutRoot;
        TextView imgSelected;
        TextView txtName;
        TextView txtZan;
        public ViewHolder(View view) {
            super(view);
            layoutRoot = view.findViewById(R.id.layoutRoot);
            txtName = view.findViewById(R.id.txtName);
            txtZan = view.findViewById(R.id.txtZan);
            imgSelected = view.findViewById(R.id.imgSelected);
        }
    }
}

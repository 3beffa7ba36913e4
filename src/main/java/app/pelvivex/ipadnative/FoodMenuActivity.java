/*
 * Reads PubVariable.foodMenuList once in onCreate and inflates one row per entry into layoutMenus,
 * showing the entry's name and an image that xUtils loads in the background. Entries added to the
 * list later appear only when the screen is opened again. With an empty list, only the close
 * button remains. onClick finishes without checking the view because btnClose is the only view it
 * is registered on.
 */
package app.pelvivex.ipadnative;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvivex.http.entity.FoodMenu;
import app.pelvivex.utils.PubVariable;

import org.xutils.image.ImageOptions;
import org.xutils.x;

// 电子菜单界面：PubVariable.foodMenuList 的菜单图片一张接一张显示，关闭按钮返回
public class FoodMenuActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodmenu);

        findViewById(R.id.btnClose).setOnClickListener(this);// 关闭按钮

        // 图片按宽度等比缩放，加载失败显示默认图片
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.noimg)
                .build();
        LinearLayout layoutMenus = findViewById(R.id.layoutMenus);
        for (FoodMenu foodMenu : PubVariable.foodMenuList) {
            // Inflated with attachToRoot false so that layoutMenus supplies the layout params; the
            // row is then attached explicitly by addView.
            View item = getLayoutInflater().inflate(R.layout.listitem_foodmenu, layoutMenus, false);
            TextView txtName = item.findViewById(R.id.txtName);
            txtName.setText(foodMenu.FM_Name);
            ImageView imgMenu = item.findViewById(R.id.imgMenu);
            x.image().bind(imgMenu, foodMenu.FM_PicURL, imageOptions, null);
            layoutMenus.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

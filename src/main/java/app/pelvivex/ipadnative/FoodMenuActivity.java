package app.pelvivex.ipadnative;

// 菜单图片界面（其功能由后续任务补全）
public class FoodMenuActivity extends BaseActivity {
}

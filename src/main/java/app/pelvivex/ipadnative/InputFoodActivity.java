package app.pelvivex.ipadnative;

// 点餐界面（其功能由后续任务补全）
public class InputFoodActivity extends BaseActivity {
}

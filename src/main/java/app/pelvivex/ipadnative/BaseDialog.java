package app.pelvivex.ipadnative;

// 弹框界面的基类（以对话框主题显示的界面）
public class BaseDialog extends BaseActivity {
}

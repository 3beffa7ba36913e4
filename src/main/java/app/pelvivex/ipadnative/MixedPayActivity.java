package app.pelvivex.ipadnative;

// 混合支付界面（其功能由后续任务补全）
public class MixedPayActivity extends BaseActivity {
}

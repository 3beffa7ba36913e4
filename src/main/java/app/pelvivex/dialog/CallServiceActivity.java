package app.pelvivex.dialog;

import app.pelvivex.http.entity.ServiceItem;
import app.pelvivex.ipadnative.BaseDialog;

// 呼叫服务：选择服务项目（其功能由后续任务补全）
public class CallServiceActivity extends BaseDialog {

    public static ServiceItem selectedService = new ServiceItem();
}
